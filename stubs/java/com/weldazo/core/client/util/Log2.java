/* Chat SDK class missing from the tree, written from its callers (stubs/java): android.util.Log with an on/off
 * switch for everything but errors. */
package com.weldazo.core.client.util;

import android.content.Context;
import android.util.Log;

public class Log2 {

	private static boolean enabled = true;

	public static void init(Context context, boolean debug) {
		enabled = debug;
	}

	public static void i(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (enabled)
			Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
