/* Chat SDK class missing from the tree, written from its callers (stubs/java). Called on the main thread. */
package com.weldazo.cssdk.main;

public interface IUnReadMessageListener {

	void onUnReadMessageChanged(int count);
}
