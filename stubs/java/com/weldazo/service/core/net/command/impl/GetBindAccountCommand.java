/* Chat SDK class missing from the tree, written from its callers (stubs/java): the same call as
 * client.core.net.command.account.ChatCommand. */
package com.weldazo.service.core.net.command.impl;

import com.weldazo.client.core.net.command.account.ChatCommand;

public class GetBindAccountCommand extends ChatCommand {

	public String getBindAccount() {
		return getCurrentAccount();
	}
}
