/*
 * Helpers for sizing and decoding bitmaps, and for turning streams and drawables into bitmaps.
 * readAll is the shared step that buffers a whole stream: the two-pass sampled decode here uses
 * it, and so does ImageLoader before it decodes a download.
 */
package cn.ixritia.mmi.online.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap big(Bitmap bitmap, int width, int height) {
		// The filter flag gives smoother bilinear scaling; the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 按原图比例，宽为reqWidth时的高
	 */
	public static int calculateViewHeight(int oWidth, int oHeight, int reqWidth) {
		// Integer arithmetic truncates: 400x300 at reqWidth 200 gives 150, and 300x200 at 100
		// gives 66; an oWidth of 0 throws ArithmeticException.
		return reqWidth * oHeight / oWidth;
	}

	/**
	 * 按需要的大小采样解码，节省内存
	 */
	public static Bitmap decodeSampledBitmapFromStream(InputStream in, int reqWidth, int reqHeight) {
		byte[] data;
		try {
			// The stream is buffered in memory because it must be decoded twice, once for bounds
			// and once for pixels, and a stream can be read only once.
			data = readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int inSampleSize = 1;
		// The sample size doubles while one more halving still keeps both sides at or above the
		// request. A 2000x1500 image requested at 400x300 goes 1, 2, 4 and stops there, since
		// 2000/8 is 250, so it decodes to 500x375. A request of zero or less keeps size 1.
		while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 读出流的全部内容并关闭流
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int len;
		// Reads 4 KB at a time until read returns -1 at the end of the stream.
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the bitmap the drawable already holds instead of rendering a new one.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as colour drawables, report -1; the minimum of
		// 1 keeps createBitmap from rejecting the size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable paints into whatever bounds it had
		// before.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
