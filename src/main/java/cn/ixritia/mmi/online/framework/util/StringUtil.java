/*
 * String helpers: a non-blank test, and a charset repair for text that was decoded as ISO-8859-1
 * but holds UTF-8 or GBK bytes.
 */
package cn.ixritia.mmi.online.framework.util;

import java.nio.charset.Charset;
import java.util.Arrays;

public class StringUtil {

	public static boolean notNullAndEmpty(String str) {
		// Whitespace-only text counts as empty, so "  " gives false.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 扫描结果按ISO-8859-1解码，含中文时要按UTF-8或GBK重新解码
	 */
	public static class IsChineseOrNot {

		public static String checkCharset(String str) {
			// Only text whose characters all fit in ISO-8859-1 can be raw bytes decoded that way;
			// any other text is returned untouched.
			if (str == null || !Charset.forName("ISO-8859-1").newEncoder().canEncode(str)) {
				return str;
			}
			// ISO-8859-1 maps each char to exactly one byte, so this recovers the original bytes.
			byte[] raw = str.getBytes(Charset.forName("ISO-8859-1"));
			String utf8 = new String(raw, Charset.forName("UTF-8"));
			// UTF-8 is accepted only if the text holds a CJK character and re-encodes to the same
			// bytes, which rules out bytes that were not valid UTF-8 and were replaced during
			// decoding.
			if (isChinese(utf8) && Arrays.equals(utf8.getBytes(Charset.forName("UTF-8")), raw)) {
				return utf8;
			}
			// GBK is tried next and accepted on any CJK character; otherwise the input is returned
			// as it came.
			String gbk = new String(raw, Charset.forName("GBK"));
			if (isChinese(gbk)) {
				return gbk;
			}
			return str;
		}

		public static boolean isChinese(String str) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// Covers the CJK Unified Ideographs range U+4E00 to U+9FA5; CJK punctuation and
				// extension blocks fall outside it.
				if (c >= '\u4e00' && c <= '\u9fa5') {
					return true;
				}
			}
			return false;
		}
	}
}
