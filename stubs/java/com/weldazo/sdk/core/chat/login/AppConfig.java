/* Chat SDK class missing from the tree, written from its callers (stubs/java): what the login gives the SDK.
 * appKey is the app's sdk.cfg (AppContext hands it on); serverUrl is the chat server's file and command side,
 * on the login host at the port the login answer names. */
package com.weldazo.sdk.core.chat.login;

public class AppConfig {

	public static String appKey;

	public static long userId;

	public static String userKey;

	public static String serverUrl;
}
