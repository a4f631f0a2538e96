/*
 * Fetches one image URL on a background thread with ImageLoader's package-level readUrl and shows
 * it in the given ImageView. The optional progress view is made visible before the request and
 * hidden afterwards, whether or not decoding succeeded. If decoding fails, the ImageView keeps
 * whatever it showed before.
 */
package cn.ixritia.mmi.online.framework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

/**
 * 下载一张图片(不缓存)并显示；progress为加载中显示的视图，可以为null
 */
public class SimlpeImageLoader extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;
	private View progress;

	public SimlpeImageLoader(ImageView imageView, View progress) {
		this.imageView = imageView;
		this.progress = progress;
	}

	@Override
	protected void onPreExecute() {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// The URL is used as given, with no prefix, and nothing is written to ImageLoader's
		// caches.
		byte[] data = ImageLoader.readUrl(params[0]);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
