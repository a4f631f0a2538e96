/* Chat SDK class missing from the tree, written from its callers (stubs/java): the outcome of a login,
 * handed to LoginListener; its callers read nothing from it. */
package com.weldazo.sdk.core.chat.login;

public class LoginResult {
}
