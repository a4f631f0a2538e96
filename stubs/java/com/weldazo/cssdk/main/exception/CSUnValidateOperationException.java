/* Chat SDK class missing from the tree, written from its callers (stubs/java): an operation that init has to come before. */
package com.weldazo.cssdk.main.exception;

public class CSUnValidateOperationException extends CSException {

	public CSUnValidateOperationException(String message) {
		super(message);
	}
}
