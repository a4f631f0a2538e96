/* Chat SDK class missing from the tree, written from its callers (stubs/java). */
package com.weldazo.client.core.chat;

import com.weldazo.chat.ChatManager;
import com.weldazo.sdk.core.chat.login.LoginManager;

public class ChatHelper {

	private static final ChatHelper instance = new ChatHelper();

	public static ChatHelper getInstance() {
		return instance;
	}

	public boolean isOnline() {
		return LoginManager.loginState == 3;
	}

	/** Makes the chat model, so that it follows logins and sessions from now on. */
	public void prepare() {
		ChatManager.getInstance();
	}
}
