/* Chat SDK class missing from the tree, written from its callers (stubs/java): logs the chat user in. */
package com.weldazo.client.core.chat;

import android.content.Context;

import com.weldazo.chat.ChatSdk;
import com.weldazo.core.client.util.Log2;
import com.weldazo.cssdk.main.exception.CSException;
import com.weldazo.sdk.core.chat.login.LoginManager;

public class SessionUtil {

	public static void init(Context c) {
	}

	/** Logs in unless that user is already online or logging in. */
	public static void loginWithName(Context c, final String name) {
		if (LoginManager.loginState != 1 && name != null && name.equals(LoginManager.getInstance().getUserName()))
			return;
		login(name);
	}

	/** Logs in anew as the user CSService keeps. */
	public static void reconnect(Context c) {
		login(c.getSharedPreferences("cssdkcfg", Context.MODE_PRIVATE).getString("username", ""));
	}

	private static void login(String name) {
		try {
			ChatSdk.getInstance().login(name);
		} catch (CSException e) {
			Log2.error("SessionUtil", "login failed: " + e);
		}
	}
}
