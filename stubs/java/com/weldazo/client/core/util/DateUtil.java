/* Chat SDK class missing from the tree, written from its callers (stubs/java). */
package com.weldazo.client.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** date in seconds. */
	public static String formatTime(long date, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(date * 1000));
	}
}
