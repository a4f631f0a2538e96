/* Chat SDK class missing from the tree, written from its callers (stubs/java): the chat model the chat screen
 * uses (ChatManager), with voice playback and the agents' names. */
package com.weldazo.chat;

import android.content.Context;

import com.weldazo.client.core.model.CustomerInfo;
import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.cssdk.main.IUnReadMessageListener;
import com.weldazo.cssdk.main.exception.CSException;
import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.core.chat.login.LoginListener;
import com.weldazo.sdk.core.service.voice.VoicePlayer;
import com.weldazo.service.core.chat.session.SessionListener;
import com.weldazo.service.core.chat.voice.VoiceListener;
import com.weldazo.service.core.model.CustomerService;
import com.weldazo.service.core.net.command.FetchListener;
import com.weldazo.service.core.net.command.SessionResponse;

import java.io.File;
import java.util.List;

public interface ChatService {

	void setUsername(String username) throws CSException;

	boolean isLoggedIn();

	void addLoginListener(LoginListener l);

	void removeLoginListener(LoginListener l);

	boolean ensureSession(Context context, String token);

	Message2 sendText(String message);

	Message2 sendImage(byte[] bitmap, boolean isbig, String url, String ext);

	boolean startRecording();

	boolean stopRecording();

	void addSessionListener(SessionListener l);

	boolean removeSessionListener(SessionListener l);

	void sendVoice(File file, boolean continuous);

	void stopVoice();

	void setVoiceListener(VoiceListener l);

	void closeSession();

	SessionResponse fetchSession(long csid, FetchListener l);

	boolean isChatting();

	List<Message2> loadMessages(boolean loadDB, int[] count, int max);

	void onChatStart(ClientChatActivity ctx);

	void onChatStop(ClientChatActivity ctx);

	void closeChat();

	CustomerService getSession(long csID);

	void putSession(CustomerService cs);

	boolean isShowing();

	void setShowing(boolean showing);

	void addUnreadListener(IUnReadMessageListener l);

	void removeUnreadListener(IUnReadMessageListener l);

	void notifyUnreadChanged();

	/** The agent of that id, as far as it is known yet. */
	default CustomerInfo getCustomerInfo(long csID) {
		return getSession(csID);
	}

	default void startPlaying(String path, boolean loop) {
		VoicePlayer.getInstance().play(path, loop);
	}

	default void stopPlaying() {
		VoicePlayer.getInstance().stop();
	}
}
