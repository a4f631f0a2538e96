/* Chat SDK class missing from the tree, written from its callers (stubs/java); VoiceSender named it
 * sdk.core.util.TimeUtil with now(). Message dates are in seconds. */
package com.weldazo.service.core.util;

public class TimeUtil {

	public static long currentTime() {
		return System.currentTimeMillis() / 1000;
	}

	public static long now() {
		return currentTime();
	}
}
