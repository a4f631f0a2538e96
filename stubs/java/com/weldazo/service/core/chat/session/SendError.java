/* Chat SDK class missing from the tree, written from its callers (stubs/java): an error of a session's sending,
 * such as sdk.core.service.chat.VoiceError. */
package com.weldazo.service.core.chat.session;

public interface SendError {
}
