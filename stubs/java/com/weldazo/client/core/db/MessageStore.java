/* Chat SDK class missing from the tree, written from its callers (stubs/java): another name for the chat's store,
 * service.core.db.ChatDatabase (getInstance() is ChatDatabase's). */
package com.weldazo.client.core.db;

import com.weldazo.service.core.db.ChatDatabase;

public class MessageStore extends ChatDatabase {

	private MessageStore() {
	}
}
