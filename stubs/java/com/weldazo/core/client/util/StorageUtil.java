/* Chat SDK class missing from the tree, written from its callers (stubs/java): the SDK's folders for pictures and
 * voice files, under the app's files folder. */
package com.weldazo.core.client.util;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StorageUtil {

	private static File root;

	public static void init(Context context) {
		root = new File(context.getApplicationContext().getFilesDir(), "cssdk");
	}

	private static File dir(String name) {
		File d = new File(root, name);
		d.mkdirs();
		return d;
	}

	public static File getImageDir() {
		return dir("images");
	}

	public static File getVoiceDir() {
		return dir("voice");
	}

	/** The local file for a voice file fetched from url. */
	public static File getFile(String url) {
		try {
			return new File(getVoiceDir(), URLEncoder.encode(String.valueOf(url), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
