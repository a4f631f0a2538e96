/* Chat SDK class missing from the tree, written from its callers (stubs/java). */
package com.weldazo.core.client.packet;

public interface EventListener {

	void onEvent(Event event);
}
