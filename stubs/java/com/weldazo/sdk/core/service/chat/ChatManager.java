/* Chat SDK class missing from the tree, written from its callers (stubs/java): the session layer's way into
 * VoiceSender, whose constructor and answer handlers only this package reaches. */
package com.weldazo.sdk.core.service.chat;

import android.content.Context;
import android.os.Handler;

import com.weldazo.chat.ChatSdk;
import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.data.model.message.MessageType;

public class ChatManager {

	private static final ChatManager instance = new ChatManager();

	public static ChatManager getInstance() {
		return instance;
	}

	public Context getContext() {
		return ChatSdk.getInstance().getContext();
	}

	public VoiceSender createSession(long customerServiceId, long sessionId, Handler handler) {
		return new FileVoiceSender(customerServiceId, sessionId, handler);
	}

	/** The answer to the message at the head of the session's queue. */
	public void onMessageResult(VoiceSender session, int result) {
		session.onPreResult(result);
	}

	public void onVoiceBegin(VoiceSender session, int result, long sessionId) {
		session.onSendResult(result, sessionId);
	}

	public void onVoiceEnd(VoiceSender session, int result) {
		session.onTaskFinished(result);
	}

	/** A received message from its wire type (MessageType ordinal); null for a type the client cannot show. */
	public Message2 buildMessage(int type, long date, byte[] content) {
		MessageType[] types = MessageType.values();
		return VoiceSender.buildMessage(type >= 0 && type < types.length ? types[type] : MessageType.UNKNOWN, date,
				content);
	}
}
