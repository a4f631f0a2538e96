/* Chat SDK class missing from the tree, written from its callers (stubs/java): a call to the chat server's
 * command side (POST {AppConfig.serverUrl}<name>, form fields, JSON answer) on a thread of its own; onResult
 * gets 0 (done) or 1 (failed) on the main thread. As made with no arguments it asks for the bound account. */
package com.weldazo.client.core.net.command.account;

import android.os.Handler;
import android.os.Looper;

import com.weldazo.client.core.util.NetworkUtil;
import com.weldazo.core.client.util.Log2;

import org.json.JSONObject;

public class ChatCommand {

	private final String name;
	protected String[] form;
	protected JSONObject reply;

	public ChatCommand() {
		this("GetBindAccount");
	}

	public ChatCommand(String name, String... form) {
		this.name = name;
		this.form = form;
	}

	public String getCurrentAccount() {
		return reply == null ? null : reply.optString("Account");
	}

	public void onResult(int result) {
	}

	public void execute() {
		new Thread("cs-" + name) {
			public void run() {
				int result = 1;
				try {
					reply = NetworkUtil.post(name, form);
					result = 0;
				} catch (Exception e) {
					Log2.error("ChatCommand", name + " failed: " + e);
				}
				final int r = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						onResult(r);
					}
				});
			}
		}.start();
	}
}
