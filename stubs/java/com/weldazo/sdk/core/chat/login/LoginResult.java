/* Chat SDK class missing from the tree, written from its callers (stubs/java): the outcome of a login;
 * code 0 = online, -1 = the connection failed, else the server's refusal. */
package com.weldazo.sdk.core.chat.login;

public class LoginResult {

	private final int code;
	private final String userName;

	public LoginResult(int code, String userName) {
		this.code = code;
		this.userName = userName;
	}

	public int getCode() {
		return code;
	}

	public String getUserName() {
		return userName;
	}
}
