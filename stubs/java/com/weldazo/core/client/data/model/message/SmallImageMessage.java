/* Chat SDK class missing from the tree, written from its callers (stubs/java): content is the picture itself. */
package com.weldazo.core.client.data.model.message;

public class SmallImageMessage extends Message2 {

	public SmallImageMessage() {
		setType(MessageType.SMALL_IMAGE);
	}
}
