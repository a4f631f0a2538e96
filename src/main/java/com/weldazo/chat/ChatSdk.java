/*
 * ChatSdk is the lower-level singleton that wires the login, session and network managers together
 * and routes chat actions to the current session or to VoiceUploader. init must run before the
 * managers are used: it keeps the application context, reads an optional login host and port from
 * manifest meta-data, hands the login listener vector to LoginManager and registers session
 * callbacks with NetworkManager. The text and image sends attach the message to the current
 * session when there is one and otherwise set its customer-service id to 0.
 */
package com.weldazo.chat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldazo.cssdk.main.exception.CSException;
import com.weldazo.sdk.core.chat.login.LoginListener;
import com.weldazo.sdk.core.chat.login.LoginManager;
import com.weldazo.service.core.chat.session.SessionCallbacks;
import com.weldazo.service.core.chat.session.SessionListener;
import com.weldazo.service.core.chat.session.SessionManager;
import com.weldazo.sdk.core.service.chat.VoiceSender;
import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.data.model.message.TextMessage;
import com.weldazo.service.core.chat.voice.VoiceListener;
import com.weldazo.voice.upload.VoiceUploader;
import com.weldazo.service.core.net.NetworkManager;
import com.weldazo.service.core.net.command.FetchListener;
import com.weldazo.service.core.net.command.SessionResponse;
import com.weldazo.service.core.net.command.impl.FetchSessionCommand;
import com.weldazo.core.client.util.CryptoUtil;
import com.weldazo.core.client.util.Log2;
import com.weldazo.service.core.util.TimeUtil;

import java.io.File;
import java.util.Vector;

public class ChatSdk {
	
	
	private static ChatSdk instance = null;
	
	/**
	 * Guards init so its setup happens once per process.
	 */
	private boolean initialized = false;
	
	private Context appContext;
	
	/**
	 * This same vector object is passed to LoginManager.setListeners in init, and addListener and
	 * removeListener change it in place.
	 */
	private Vector<LoginListener> listeners = new Vector<LoginListener>();
	private ChatSdk() {
	}
	
	public static synchronized ChatSdk getInstance() {
		if (instance == null)
			instance = new ChatSdk();
		return instance;
	}
	
	public void init(Context context) {
		
		// Only the first call gets past this check-and-set; the setup after it runs outside the
		// lock.
		synchronized (this) {
			if (initialized)
				return;
			initialized = true;
		}
		// Keeps the application context, not the caller's, for the managers set up below.
		appContext = context.getApplicationContext();
		
		
		loadMetaData(appContext);
		LoginManager.getInstance().setContext(appContext);
		SessionManager.getInstance().init(appContext);
		LoginManager.getInstance().setListeners(listeners);
		
		NetworkManager.addListener(SessionCallbacks.create());
		Log2.init(appContext, false);
		
	}
	
	/**
	 * Overrides LoginManager's host and port only when both are present; a missing package, a
	 * missing or null meta-data bundle, port 0 or an empty host leaves them as they were.
	 */
	private void loadMetaData( Context context) {
		  Log2.i("", "check app key");
		  ApplicationInfo appInfo;
		  try {
		    PackageManager pkgMgr = context.getPackageManager();
		    appInfo =
		        pkgMgr.getApplicationInfo(context.getPackageName(),
		            PackageManager.GET_META_DATA);
		  } catch (PackageManager.NameNotFoundException e) {
		    return;
		  }
		  int port = 0;
		  String host = null;
		  try {
		    // A null meta-data bundle or missing URL key throws here and is caught, so host stays
		    // null and the method returns below.
		    host = appInfo.metaData.get("QPLUS_CS_LOGIN_URL").toString();
		    port = appInfo.metaData.getInt("QPLUS_CS_LOGIN_PORT");
		  } catch (Exception e) {
		    
		  }
		  if (port == 0 || TextUtils.isEmpty(host))
		    return;
		  LoginManager.serverHost = host;
		  LoginManager.serverPort = port;
		}
	
	public void addListener(LoginListener l) {
		if (listeners != null)
			listeners.add(l);
	}
	public boolean removeListener(LoginListener l) {
		if (listeners == null)
			return false;
		return listeners.remove(l);
	}
	
	/**
	 * Fetch session status for the specified customer service.
	 * @param csid
	 *             the customer service id
	 * @param l
	 *             the callback listener
	 * @return the result of the fetch command
	 */
	public SessionResponse fetchSession(long csid, FetchListener l) {
		FetchSessionCommand cmd;
		cmd = new FetchSessionCommand(csid);
		cmd.setListener(l);
		return cmd.execute();
	}



	
	
	public void login (String username) throws CSException{
		LoginManager.getInstance().login(username);
	}
	
	/**
	 * Only clears the force-logout flag in LoginManager.
	 */
	public void hideChat() {
		LoginManager.getInstance().setForceLogout(false);
	}
	
	public void closeSession() { 
		LoginManager.getInstance().logout();
	}
	
	/**
	 * Exits the login session, closes the chat session, then disconnects the network, in that
	 * order.
	 */
	public void logout() {
		LoginManager.getInstance().exitSession();
		SessionManager.getInstance().closeSession();
		NetworkManager.getInstance().disconnect();
	}
	
	public Message2 sendText (String message) {
		Message2 m = buildTextMessage(message);
		
		VoiceSender session = SessionManager
		    .getInstance().getCurrentSession();
		if (session != null) {
			// The message returned by addMessage replaces the one built above and is what callers
			// get.
			m = session.addMessage(m);
		} else {
			m.setCustomerServiceId(0);
		}
		
		return m;
	}
	
	public static Message2 buildTextMessage(String message) {
		TextMessage m = new TextMessage();
		// Content is stored through CryptoUtil.encode; the message starts read, not sending and
		// not received, dated with the current time.
		m.setContent(CryptoUtil.encode(message));
		m.setSending(false);
		m.setDate(TimeUtil.currentTime());
		m.setRead(true);
		m.setReceived(false);
		return m;
	}
	
	public Message2 sendImage (byte[] bitmap, boolean isbig, String resUrl, String type) {
		Message2 m = VoiceSender.createMessage(bitmap, isbig, resUrl, type);
		
		VoiceSender session = SessionManager
				.getInstance().getCurrentSession();
		if (session != null) {
			// Unlike sendText, the value addMessage returns is dropped and the original message is
			// returned.
			session.addMessage(m);
		} else {
			m.setCustomerServiceId(0);
		}
		
		return m;

	}

	public boolean startRecording() {
		VoiceSender session = SessionManager
		    .getInstance().getCurrentSession();
	  if (session != null) {
	    // Starts recording on the current session and returns its result.
	    return session.startRecording();
	  }
	  return false;
	}
	
	public boolean stopRecording () {
		VoiceSender session = SessionManager
		    .getInstance().getCurrentSession();
		if (session != null) {
			// True means a session existed, not that anything was sent.
			session.stopRecording();
			return true;
		}
		return false;
	}
	
	public void addSessionListener (SessionListener l) {
		SessionManager.getInstance().addListener(l);
	}
	
	public boolean removeSessionListener (SessionListener l) {
		return SessionManager.getInstance().removeListener(l);
	}
	
	public void sendVoice(File file, boolean continuous) {
		// Only the file's absolute path is passed on, so file must not be null.
		VoiceUploader.getInstance().send(file.getAbsolutePath(), continuous);
	}
	
	public void stopVoice() {
		VoiceUploader.getInstance().stop();
	}
	
	public void setVoiceListener(VoiceListener l) {
		VoiceUploader.getInstance().setListener(l);
	}
	
	public Context getContext() { return appContext; }
}
