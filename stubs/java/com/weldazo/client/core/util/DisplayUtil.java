/* Chat SDK class missing from the tree, written from its callers (stubs/java). */
package com.weldazo.client.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DisplayUtil {

	public static int dipToPx(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static Bitmap drawableToBitmap(Drawable d) {
		if (d instanceof BitmapDrawable)
			return ((BitmapDrawable) d).getBitmap();
		int w = Math.max(1, d.getIntrinsicWidth());
		int h = Math.max(1, d.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}
}
