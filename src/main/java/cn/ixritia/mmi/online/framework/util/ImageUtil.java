/*
 * Scales a bitmap to a given size through a matrix, with separate x and y factors.
 */
package cn.ixritia.mmi.online.framework.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

	/**
	 * 缩放到指定宽高
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Scaling 200x100 to 100x100 uses factors 0.5 and 1.0, so the aspect ratio changes.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
