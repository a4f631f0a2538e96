/*
 * Loads bitmaps by path relative to the image directory for display code that polls: the first
 * call may return null and start work, and a later call returns the cached result. loadBitmap
 * checks the memory cache, then decodes a down-sampled local file, and failing both queues a
 * download on a three-thread pool. pendingPaths keeps one load per path in flight, and retryStates
 * counts failed downloads. A successful download tells the caller's handler, through a delayed
 * message 5566, to ask again.
 */
package com.weldazo.core.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.weldazo.core.client.net.command.transfer.DownloadCommand;
import com.weldazo.cssdk.ui.cache.BitmapMemoryCache;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader2 {

	// singleton
	private static ImageLoader2 instance = new ImageLoader2();

	public static ImageLoader2 getInstance() {
		return instance;
	}

	private BitmapMemoryCache memoryCache;

	private ExecutorService executor;

	/**
	 * Failure counters per path; a path is refused once its counter drops below zero.
	 */
	private Hashtable<String, RetryState> retryStates;

	private ImageLoader2() {
		memoryCache = new BitmapMemoryCache();
		executor = Executors.newFixedThreadPool(3);
		retryStates = new Hashtable<String, ImageLoader2.RetryState>();
	}

	private class RetryState {
		/**
		 * Starts at 3 when the first failure is recorded, and only later failures decrement it, so
		 * a path is refused after its fifth failed download (3, 2, 1, 0, -1).
		 */
		int retries = 3;
	}

	// 是否正在下载
	private Vector<String> pendingPaths = new Vector<String>();

	/**
	 * 取数据 path 图片路径 round 是否需要圆角 handler 回host的handler回调
	 * */
	public Bitmap loadBitmap(final String path, final boolean round,
			final Handler handler) {
		// The checks and the add form one step, so two threads cannot both claim the same path.
		synchronized (pendingPaths) {
			if (TextUtils.isEmpty(path)) {
				return null;
			}

			// A path of "0" is treated like an empty one and never loaded.
			if ("0".equals(path)) {
				return null;
			}

			RetryState state = retryStates.get(path);
			if (state != null && state.retries < 0) {
				return null;
			}

			// A claimed path returns null at once; the claim is released on a cache hit, a decoded
			// file, download success or failure, or a send error.
			if (pendingPaths.contains(path)) {
				return null;
			} else {
				pendingPaths.add(path);
			}
		}

		final String newPath = StorageUtil.getImageDir() + "/" + path;

			// 如果是需要圆角
			Bitmap b;
			if (round) {
				// Rounded bitmaps are cached under the full path plus "-true", keeping the square
				// and rounded versions of one file apart.
				b = getFromMemory(newPath + "-" + round);
			} else {
				b = getFromMemory(newPath);
			}
	
			if (b != null) {
				pendingPaths.remove(path);
				return b;
			} else {
				b = decodeSampled(newPath);
				if (b != null) {
					if (round) {
						Bitmap source = b;
						// Only the rounded result is cached; the decoded source is recycled after
						// it.
						b = BitmapUtil2.toRoundCorner(source, 10);
						memoryCache.putBitmap(newPath + "-" + round, b);
						source.recycle();
						System.gc();
					} else {
						memoryCache.putBitmap(newPath , b);
					}
					pendingPaths.remove(path);
					return b;
				}
				// No usable local file: the path stays claimed until the download callback
				// releases it, and this call returns null.
				executor.execute(new Runnable() {
	
					@Override
					public void run() {
						downloadBitmap(path, newPath, handler);
					}
				});
			}
		return null;
	}

	// 按200x200的目标尺寸缩小采样解码本地图片
	private Bitmap decodeSampled(String path) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(path)) {
			Log2.debug("", "路径不存在");
		} else {
			File file = new File(path);
			if (!file.exists()) {
				Log2.debug("", "文件不存在");
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);

				float outWidth = options.outWidth;
				float outHeight = options.outHeight;

				float targetWidth = 200f;
				float targetHeight = 200f;

				int scale = 1;
				// Doubles the sample size while both sides stay above 200 after division; a
				// 1000x800 image goes 1, 2, 4 and stops because 800/4 is 200, decoding to about
				// 250x200.
				while (outWidth / scale > targetWidth
						&& outHeight / scale > targetHeight) {
					scale = scale * 2;// 1,2,4,8...
					Log2.debug("", "调整大小4");
				}

				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
				decodeOptions.inSampleSize = scale;
				decodeOptions.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
						decodeOptions);
			}
		}
		return bitmap;
	}

	private Bitmap getFromMemory(String path) {
		return memoryCache.getBitmap(path);
	}

	/**
	 * 下载图片
	 **/
	private Bitmap downloadBitmap(final String path,
			final String filePath,final Handler handler) {
		// The command downloads into filePath, the same file decodeSampled reads on the next call.
		DownloadCommand command = new DownloadCommand(filePath) {
			@Override
			public void onSuccess(int result) {
				super.onSuccess(result);
				synchronized (pendingPaths) {
					pendingPaths.remove(path);
					// Only one refresh message is queued at a time, so several downloads finishing
					// close together produce a single 5566 about 1.5 s later.
					if (handler != null && !handler.hasMessages(5566)) {
						handler.sendEmptyMessageDelayed(5566, 1500);
					}
				}
				Log2.debug("", "开始成功"+filePath);
			}
			
			@Override
			public void onFailure(int errorCode, String errorInfo) {
				super.onFailure(errorCode, errorInfo);
				synchronized (pendingPaths) {
					RetryState state = retryStates.get(path);
					// The first failure creates the counter without decrementing it; later
					// failures count it down.
					if (state != null) {
						state.retries--;
					} else {
						retryStates.put(path, new RetryState());
					}
					pendingPaths.remove(path);
				}
				// The file at filePath is deleted so the next loadBitmap does not decode it.
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		};

		// 取文件路径最后一段作为名称
		try {
			// For "dir/images/a.png" the name is "a.png".
			String[] parts = filePath.split("/");
			String fileName = parts[parts.length - 1];
			
			command.setFileName(fileName);
			command.send(command);
		} catch (Exception e) {
			// Releases the claim if building or sending the command throws, so later calls can try
			// again.
			pendingPaths.remove(path);
		}
		return null;
	}
}
