/* Chat SDK class missing from the tree, written from its callers (stubs/java). */
package com.weldazo.sdk.core.service.chat;

import com.weldazo.service.core.chat.session.SendError;

public enum VoiceError implements SendError {
	RECORDER_BUSY, UNKNOWN_ERROR, VOICE_TOO_SHORT
}
