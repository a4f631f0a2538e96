/* Chat SDK class missing from the tree, written from its callers (stubs/java): init could not start the chat. */
package com.weldazo.cssdk.main.exception;

public class CSInitialException extends CSException {

	public CSInitialException(String message) {
		super(message);
	}
}
