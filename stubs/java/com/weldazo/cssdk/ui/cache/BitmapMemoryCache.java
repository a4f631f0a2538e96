/* Chat SDK class missing from the tree, written from its callers (stubs/java): the same cache as
 * cssdk.ui.chat.ImageCache. */
package com.weldazo.cssdk.ui.cache;

import android.graphics.Bitmap;

import com.weldazo.cssdk.ui.chat.ImageCache;

public class BitmapMemoryCache extends ImageCache {

	public Bitmap getBitmap(String key) {
		return get(key);
	}

	public void putBitmap(String key, Bitmap b) {
		put(key, b);
	}
}
