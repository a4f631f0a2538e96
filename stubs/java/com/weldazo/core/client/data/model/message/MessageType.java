/* Chat SDK class missing from the tree, written from its callers (stubs/java). The ordinal is both the
 * database's type column and the type on the wire. */
package com.weldazo.core.client.data.model.message;

public enum MessageType {
	TEXT, SMALL_IMAGE, BIG_IMAGE, VOICE, VOICE_FILE, UNKNOWN
}
