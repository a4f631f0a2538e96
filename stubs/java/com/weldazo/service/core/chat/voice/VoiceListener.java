/* Chat SDK class missing from the tree, written from its callers (stubs/java): told when a voice file given to
 * ChatSdk.sendVoice has gone up to the chat server's file side (or failed). */
package com.weldazo.service.core.chat.voice;

import com.weldazo.core.client.data.model.message.UploadRequest;

public interface VoiceListener {

	void onVoiceUploaded(boolean success, UploadRequest voice);
}
