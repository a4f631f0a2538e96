/* Chat SDK class missing from the tree, written from its callers (stubs/java): registers the app key of the
 * logged-in user with the chat server. */
package com.weldazo.service.core.net.command.impl;

import com.weldazo.client.core.net.command.account.ChatCommand;

public class LoginCommand extends ChatCommand {

	public LoginCommand(String appKey) {
		super("Login", "AppKey", appKey);
	}
}
