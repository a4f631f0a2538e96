/* Chat SDK class missing from the tree, written from its callers (stubs/java): the current chat session (a
 * VoiceSender) with an agent. openSession asks the server for one (3200); SessionCallbacks hands the server's
 * answers here. The sessions' Handler turns VoiceSender's reports (what 19, 20, 21, 23, 25) into SessionListener
 * calls on the main thread. */
package com.weldazo.service.core.chat.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.data.model.message.UploadRequest;
import com.weldazo.core.client.packet.PacketId;
import com.weldazo.core.client.packet.outgoing.CustomerServiceRequest;
import com.weldazo.core.client.packet.outgoing.SessionEndRequest;
import com.weldazo.sdk.core.service.chat.ChatManager;
import com.weldazo.sdk.core.service.chat.VoiceSender;
import com.weldazo.service.core.db.ChatDatabase;
import com.weldazo.service.core.model.CustomerService;
import com.weldazo.service.core.net.NetworkManager;

import java.util.Vector;

public class SessionManager {

	private static SessionManager instance;

	private VoiceSender current;
	private CustomerService agent;
	private final Vector<SessionListener> listeners = new Vector<SessionListener>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			for (Object o : listeners.toArray()) {
				SessionListener l = (SessionListener) o;
				switch (msg.what) {
				case 19:
					l.onVoiceCreated((UploadRequest) msg.obj);
					break;
				case 20:
					l.onVoiceUpdated((UploadRequest) msg.obj);
					break;
				case 21:
					if (msg.obj instanceof UploadRequest) {
						UploadRequest voice = (UploadRequest) msg.obj;
						if (msg.arg1 == 0)
							l.onVoiceSent(voice, voice.getFile() == null ? 0 : (int) voice.getFile().length(),
									voice.getDuration());
						else
							l.onVoiceFailed(voice);
					} else if (msg.obj != null) {
						l.onMessageSent(msg.arg1 == 0, (Message2) msg.obj);
					}
					break;
				case 23:
					l.onRecordStopped((UploadRequest) msg.obj);
					break;
				case 25:
					l.onSendError((SendError) msg.obj);
					break;
				}
			}
		}
	};

	public static synchronized SessionManager getInstance() {
		if (instance == null)
			instance = new SessionManager();
		return instance;
	}

	public void init(Context context) {
	}

	public VoiceSender getCurrentSession() {
		return current;
	}

	/** The agent of the current session. */
	public CustomerService getAgent() {
		return current == null ? null : agent;
	}

	/** Asks the server for an agent; the answer comes to onSessionOpened. */
	public void openSession(byte[] token) {
		NetworkManager.getInstance().send(
				((CustomerServiceRequest) PacketId.C2U_REQ_CUSTOMER_SERVICE.createPacket()).build(token));
	}

	/** Ends the current session on the server. */
	public void closeSession() {
		if (current != null)
			NetworkManager.getInstance().send(
					((SessionEndRequest) PacketId.C2U_REQ_SESSION_END.createPacket()).build(current.getSessionId()));
		reset();
	}

	/** Drops the current session here; the server keeps it, and openSession finds it again. */
	public void reset() {
		if (current != null)
			current.reset();
		current = null;
	}

	public void addListener(SessionListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public boolean removeListener(SessionListener l) {
		return listeners.remove(l);
	}

	void onSessionOpened(int result, long customerServiceId, long sessionId, String name) {
		if (result == 0) {
			reset();
			current = ChatManager.getInstance().createSession(customerServiceId, sessionId, handler);
			agent = new CustomerService(customerServiceId, name);
			onSessionLoaded(agent);
		}
		for (Object l : listeners.toArray())
			((SessionListener) l).onSessionStatus(result == 0, result == 0, customerServiceId);
	}

	void onSessionLoaded(CustomerService cs) {
		for (Object l : listeners.toArray())
			((SessionListener) l).onSessionLoaded(cs);
	}

	void onSessionEnded(long customerServiceId) {
		reset();
		for (Object l : listeners.toArray())
			((SessionListener) l).onSessionClosed(true, customerServiceId);
	}

	/** A message from the agent: stored, then handed on. */
	void onMessageReceived(Message2 m) {
		ChatDatabase.getInstance().saveMessage(m);
		for (Object l : listeners.toArray())
			((SessionListener) l).onMessageAdded(m);
	}
}
