/* Chat SDK class missing from the tree, written from its callers (stubs/java): the text encoding the chat
 * protocol carries (Base64 of the UTF-8 bytes); decode is its inverse. */
package com.weldazo.core.client.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class CryptoUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String text) {
		if (text == null)
			text = "";
		return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String decode(byte[] encoded) {
		try {
			return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
