/*
 * Tests whether a string is an http or https address; null gives false, and the text must both
 * start with one of those schemes and match Android's WEB_URL pattern.
 */
package cn.ixritia.mmi.online.framework.util;

import android.util.Patterns;

public class HttpUtil {

	/**
	 * 是否是http(s)地址
	 */
	public static boolean isUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"))
				&& Patterns.WEB_URL.matcher(url).matches();
	}
}
