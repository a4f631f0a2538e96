/* Chat SDK class missing from the tree, written from its callers (stubs/java): the same call as
 * client.core.net.command.account.BindCommand. */
package com.weldazo.service.core.net.command.impl;

import com.weldazo.client.core.net.command.account.BindCommand;

public class BindAccountCommand extends BindCommand {
}
