/* Chat SDK class missing from the tree, written from its callers (stubs/java). Called on the main thread. */
package com.weldazo.sdk.core.chat.login;

public interface LoginListener {

	void onLoginSuccess(LoginResult result);

	void onLoginFailure(LoginResult result);

	void onLoggedOut();

	void onLoggedIn();
}
