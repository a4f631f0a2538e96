/* Chat SDK class missing from the tree, written from its callers (stubs/java). packImage's layout:
 * int flag, int url length, url (UTF-8), int thumbnail length, thumbnail; getUrl and getThumbnail read it back. */
package com.weldazo.core.client.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BitmapUtil2 {

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static byte[] packImage(int flag, String url, byte[] thumb, int len) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			out.writeInt(flag);
			byte[] u = (url == null ? "" : url).getBytes("UTF-8");
			out.writeInt(u.length);
			out.write(u);
			out.writeInt(len);
			out.write(thumb, 0, len);
			return b.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getUrl(byte[] packed) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(packed));
			in.readInt();
			byte[] u = new byte[in.readInt()];
			in.readFully(u);
			return new String(u, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] getThumbnail(byte[] packed) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(packed));
			in.readInt();
			in.skipBytes(in.readInt());
			byte[] t = new byte[in.readInt()];
			in.readFully(t);
			return t;
		} catch (IOException e) {
			return null;
		}
	}
}
