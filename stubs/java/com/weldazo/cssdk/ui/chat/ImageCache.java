/* Chat SDK class missing from the tree, written from its callers (stubs/java): pictures kept in memory, the
 * least used dropped first. */
package com.weldazo.cssdk.ui.chat;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache extends LruCache<String, Bitmap> {

	public ImageCache() {
		super((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
