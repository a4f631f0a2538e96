/* Chat SDK class missing from the tree, written from its callers (stubs/java): the login to the chat server.
 * login sends 3000; the answer 3001 gives the user's id and key, with which 3002 goes online; on 3003 the client
 * sends 3006 and is online (loginState 3: 1 = logged out, 2 = logging in). A lost connection logs in again when
 * auto-login is on and the server did not force the client off. */
package com.weldazo.sdk.core.chat.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weldazo.core.client.packet.Event;
import com.weldazo.core.client.packet.EventListener;
import com.weldazo.core.client.packet.PacketId;
import com.weldazo.core.client.packet.incoming.ErrorPacket;
import com.weldazo.core.client.packet.incoming.ForceLogoutNotify;
import com.weldazo.core.client.packet.incoming.LoginAck;
import com.weldazo.core.client.packet.incoming.LogoutResponse;
import com.weldazo.core.client.packet.incoming.Packet;
import com.weldazo.core.client.packet.incoming.UserLoginAck;
import com.weldazo.core.client.packet.outgoing.LoginRequest;
import com.weldazo.core.client.packet.outgoing.UserLoginRequest;
import com.weldazo.core.client.util.Log2;
import com.weldazo.cssdk.main.exception.CSException;
import com.weldazo.service.core.net.NetworkManager;

import java.io.IOException;
import java.util.Vector;

public class LoginManager implements EventListener {

	public static int loginState = 1;
	public static String serverHost;
	public static int serverPort;

	private static LoginManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Vector<LoginListener> listeners = new Vector<LoginListener>();
	private boolean autoLogin;
	private boolean forceLogout;
	private boolean leaving;
	private String userName;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
			NetworkManager.addListener(instance);
		}
		return instance;
	}

	public void setContext(Context context) {
	}

	public void setListeners(Vector<LoginListener> listeners) {
		this.listeners = listeners;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setForceLogout(boolean forceLogout) {
		this.forceLogout = forceLogout;
	}

	/** Connects and sends the login on a thread of its own; the answers come through onEvent. */
	public void login(final String name) throws CSException {
		if (TextUtils.isEmpty(serverHost) || serverPort == 0)
			throw new CSException("no chat server is set");
		synchronized (this) {
			userName = name;
			leaving = false;
			loginState = 2;
		}
		new Thread("cs-login") {
			public void run() {
				try {
					NetworkManager.getInstance().connect(serverHost, serverPort);
				} catch (IOException e) {
					Log2.error("LoginManager", "the chat server cannot be reached: " + e);
					handler.post(new Runnable() {
						public void run() {
							failed();
						}
					});
					return;
				}
				NetworkManager.getInstance().send(((LoginRequest) PacketId.C2L_REQ_LOGIN.createPacket()).build(name));
			}
		}.start();
	}

	/** Logs out on the server, which ends the user's session; its answer closes the connection. */
	public void logout() {
		leaving = true;
		NetworkManager.getInstance().send(PacketId.C2U_REQ_LOGOUT.createPacket());
	}

	/** The client leaves: logged out here, and the connection's end is not taken as lost. */
	public void exitSession() {
		leaving = true;
		if (loginState != 1)
			loggedOut();
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public void onEvent(Event event) {
		Packet p = event.getPacket();
		if (p instanceof LoginAck) {
			LoginAck ack = (LoginAck) p;
			if (ack.getResult() != 0) {
				failed();
				return;
			}
			AppConfig.userId = ack.getUserId();
			AppConfig.userKey = ack.getUserKey();
			AppConfig.serverUrl = "http://" + serverHost + ":" + ack.getFilePort() + "/";
			NetworkManager.getInstance().send(((UserLoginRequest) PacketId.C2U_REQ_LOGIN.createPacket())
					.build(ack.getUserId(), ack.getUserKey()));
		} else if (p instanceof UserLoginAck) {
			if (((UserLoginAck) p).getResult() != 0) {
				failed();
				return;
			}
			NetworkManager.getInstance().send(PacketId.C2U_NOTIFY_CLIENT_ONLINE.createPacket());
			loginState = 3;
			Log2.i("LoginManager", "online as " + userName);
			NetworkManager.getInstance().post((Packet) PacketId.INNER_LOGIN_SUCCESS_PACKET.getBody());
			for (Object l : listeners.toArray()) {
				((LoginListener) l).onLoginSuccess(new LoginResult());
				((LoginListener) l).onLoggedIn();
			}
		} else if (p instanceof LogoutResponse) {
			loggedOut();
			NetworkManager.getInstance().disconnect();
		} else if (p instanceof ForceLogoutNotify) {
			forceLogout = true;
			NetworkManager.getInstance().post((Packet) PacketId.INNER_LOGIN_OUT_PACKET.getBody());
			loggedOut();
			NetworkManager.getInstance().disconnect();
		} else if (p instanceof ErrorPacket && loginState != 1) {
			// the connection was lost
			if (loginState == 2)
				failed();
			else
				loggedOut();
			if (autoLogin && !forceLogout && !leaving && userName != null)
				loginLater(userName);
		}
	}

	private void failed() {
		loginState = 1;
		NetworkManager.getInstance().disconnect();
		for (Object l : listeners.toArray())
			((LoginListener) l).onLoginFailure(new LoginResult());
	}

	private void loggedOut() {
		loginState = 1;
		for (Object l : listeners.toArray())
			((LoginListener) l).onLoggedOut();
	}

	private void loginLater(final String name) {
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (loginState == 1 && !leaving)
						login(name);
				} catch (CSException e) {
					Log2.error("LoginManager", "login again failed: " + e);
				}
			}
		}, 1000);
	}
}
