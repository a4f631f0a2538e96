/* Chat SDK class missing from the tree, written from its callers (stubs/java). */
package com.weldazo.cssdk.main.exception;

public class CSException extends Exception {

	public CSException(String message) {
		super(message);
	}
}
