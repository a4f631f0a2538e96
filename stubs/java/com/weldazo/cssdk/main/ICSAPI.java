/* Chat SDK class missing from the tree, written from its callers (stubs/java): the chat's entry for the app. */
package com.weldazo.cssdk.main;

import android.content.Context;

import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.main.exception.CSUnValidateOperationException;

public interface ICSAPI {

	/** Starts the chat service for the user (null: this device's own chat user); returns the user's name. */
	String init(Context context, String userName) throws CSInitialException;

	/** Opens the chat screen; origin tells the chat where the user comes from. */
	void startCS(Context context, String origin) throws CSUnValidateOperationException;
}
