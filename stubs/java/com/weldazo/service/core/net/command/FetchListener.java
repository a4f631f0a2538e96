/* Chat SDK class missing from the tree, written from its callers (stubs/java). Called on the main thread. */
package com.weldazo.service.core.net.command;

public interface FetchListener {

	void onFetched(SessionResponse response);
}
