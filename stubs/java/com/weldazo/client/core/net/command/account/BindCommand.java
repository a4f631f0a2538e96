/* Chat SDK class missing from the tree, written from its callers (stubs/java): binds the app's account to the
 * chat user on the chat server. */
package com.weldazo.client.core.net.command.account;

public class BindCommand extends ChatCommand {

	public BindCommand() {
		super("BindAccount");
	}

	public void setAccount(String account) {
		form = new String[] { "Account", account };
	}
}
