/* Chat SDK class missing from the tree, written from its callers (stubs/java). Called on the main thread. */
package com.weldazo.service.core.chat.session;

import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.data.model.message.UploadRequest;
import com.weldazo.service.core.model.CustomerService;

public interface SessionListener {

	void onSessionLoaded(CustomerService cs);

	void onSessionResult(boolean success, long servicerID);

	void onVoiceCreated(UploadRequest upload);

	void onMessageSent(boolean success, Message2 message);

	void onMessageAdded(Message2 message);

	void onSessionStatus(boolean success, boolean created, long servicerID);

	void onVoiceUpdated(UploadRequest upload);

	void onVoiceSent(UploadRequest upload, int amrLength, long duration);

	void onVoiceFailed(UploadRequest message);

	void onRecordStopped(UploadRequest message);

	void onSendError(SendError error);

	void onSessionClosed(boolean success, long servicerId);
}
