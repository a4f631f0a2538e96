/* Chat SDK class missing from the tree, written from its callers (stubs/java): hands the server's session
 * packets and fetched agents to SessionManager and the current VoiceSender. */
package com.weldazo.service.core.chat.session;

import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.packet.Event;
import com.weldazo.core.client.packet.EventListener;
import com.weldazo.core.client.packet.incoming.ChangeCsNotify;
import com.weldazo.core.client.packet.incoming.ChatRecvNotify;
import com.weldazo.core.client.packet.incoming.ChatSendResponse;
import com.weldazo.core.client.packet.incoming.CustomerServiceResponse;
import com.weldazo.core.client.packet.incoming.ErrorPacket;
import com.weldazo.core.client.packet.incoming.Packet;
import com.weldazo.core.client.packet.incoming.SessionEndNotify;
import com.weldazo.core.client.packet.incoming.SessionEndResponse;
import com.weldazo.core.client.packet.incoming.VoiceBeginResponse;
import com.weldazo.core.client.packet.incoming.VoiceEndResponse;
import com.weldazo.sdk.core.service.chat.ChatManager;
import com.weldazo.sdk.core.service.chat.VoiceSender;
import com.weldazo.service.core.net.command.FetchListener;
import com.weldazo.service.core.net.command.SessionResponse;

public class SessionCallbacks implements EventListener, FetchListener {

	private static final SessionCallbacks instance = new SessionCallbacks();

	public static SessionCallbacks create() {
		return instance;
	}

	@Override
	public void onEvent(Event event) {
		Packet p = event.getPacket();
		SessionManager sm = SessionManager.getInstance();
		VoiceSender session = sm.getCurrentSession();
		ChatManager cm = ChatManager.getInstance();
		if (p instanceof CustomerServiceResponse) {
			CustomerServiceResponse r = (CustomerServiceResponse) p;
			sm.onSessionOpened(r.getResult(), r.getCustomerServiceId(), r.getSessionId(), r.getName());
		} else if (p instanceof ChatRecvNotify) {
			ChatRecvNotify n = (ChatRecvNotify) p;
			Message2 m = cm.buildMessage(n.getType(), n.getDate(), n.getContent());
			if (m != null) {
				m.setReceived(true);
				m.setRead(false);
				m.setCustomerServiceId(n.getCustomerServiceId());
				sm.onMessageReceived(m);
			}
		} else if (p instanceof SessionEndResponse) {
			sm.onSessionEnded(((SessionEndResponse) p).getCustomerServiceId());
		} else if (p instanceof SessionEndNotify) {
			sm.onSessionEnded(((SessionEndNotify) p).getCustomerServiceId());
		} else if (p instanceof ErrorPacket) {
			// the connection is gone, and with it the answers the session waits for
			sm.reset();
		} else if (session == null) {
			return;
		} else if (p instanceof ChatSendResponse) {
			cm.onMessageResult(session, ((ChatSendResponse) p).getResult());
		} else if (p instanceof VoiceBeginResponse) {
			cm.onVoiceBegin(session, ((VoiceBeginResponse) p).getResult(), ((VoiceBeginResponse) p).getSessionId());
		} else if (p instanceof VoiceEndResponse) {
			cm.onVoiceEnd(session, ((VoiceEndResponse) p).getResult());
		} else if (p instanceof ChangeCsNotify) {
			session.setCustomerServiceId(((ChangeCsNotify) p).getCustomerServiceId());
		}
	}

	@Override
	public void onFetched(SessionResponse response) {
		if (response.getCustomerService() != null)
			SessionManager.getInstance().onSessionLoaded(response.getCustomerService());
	}
}
