/*
 * Loads list images through two cache levels and a background download queue. loadImage first
 * calls getBitmapFromCache, which checks the in-memory soft-reference map and then a file named by
 * the MD5 of the full URL. On a miss it returns null at once and queues a download, unless the
 * same URL is already being fetched. The download decodes the bytes, fills both caches and posts
 * notifyDataSetChanged to the main thread, so the adapter's next getView call finds the bitmap in
 * memory. The memory map, the in-flight set and the three-thread pool are static and shared by
 * every instance; each instance has its own URL prefix and disk directory.
 */
package cn.ixritia.mmi.online.framework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.ixritia.mmi.online.framework.util.BitmapUtil;

/**
 * 列表图片加载：先查内存缓存，再查磁盘缓存(diskDir)，都没有时返回null并在后台下载，
 * 下载完成后保存，并在主线程通知adapter刷新。图片地址是 urlPrefix + 相对地址。
 */
public class ImageLoader {

	/**
	 * Keys are full URLs; SoftReference lets the garbage collector drop bitmaps under memory
	 * pressure, after which a lookup falls back to the disk copy.
	 */
	private static final Map<String, SoftReference<Bitmap>> memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/** 正在下载的地址，同一地址只下载一次 */
	private static final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * At most three downloads run at once; further ones wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private String urlPrefix;
	private String diskDir;

	public ImageLoader(String urlPrefix, String diskDir) {
		this.urlPrefix = urlPrefix;
		this.diskDir = diskDir;
	}

	/**
	 * 有缓存时返回图片；否则返回null，下载成功后调用adapter.notifyDataSetChanged()
	 */
	public Bitmap loadImage(String relUrl, final BaseAdapter adapter) {
		Bitmap bitmap = getBitmapFromCache(relUrl);
		if (bitmap != null || relUrl == null || relUrl.length() == 0) {
			return bitmap;
		}
		final String url = fullUrl(relUrl);
		// add returns false when the URL is already being fetched, so repeated getView calls for
		// the same image queue only one task; the finally block removes the URL even when the
		// download fails, which allows a later retry.
		if (loading.add(url)) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						if (download(url) != null) {
							// An adapter must be notified on the UI thread, hence the post to the
							// main looper; nothing is posted when the download fails.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					} finally {
						loading.remove(url);
					}
				}
			});
		}
		return null;
	}

	/**
	 * 只查缓存(内存和磁盘)，不下载
	 */
	public Bitmap getBitmapFromCache(String relUrl) {
		if (relUrl == null || relUrl.length() == 0) {
			return null;
		}
		String url = fullUrl(relUrl);
		SoftReference<Bitmap> ref = memoryCache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null && diskDir != null) {
			File file = diskFile(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
		}
		return bitmap;
	}

	private String fullUrl(String relUrl) {
		return urlPrefix == null ? relUrl : urlPrefix + relUrl;
	}

	private File diskFile(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x pads the 128-bit digest to 32 hex digits, so every name has the same length
			// and a leading zero that BigInteger would drop is kept.
			return new File(diskDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			// Fallback name used if the digest cannot be computed.
			return new File(diskDir, String.valueOf(url.hashCode()));
		}
	}

	private Bitmap download(String url) {
		byte[] data = readUrl(url);
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
		if (diskDir != null) {
			File file = diskFile(url);
			// mkdirs creates the cache directory on first use; if it fails, the FileOutputStream
			// below throws an IOException and the write is skipped.
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (IOException e) {
				// A write that fails partway would leave a truncated file for getBitmapFromCache
				// to decode later, so the file is deleted.
				file.delete();
			}
		}
		return bitmap;
	}

	/**
	 * GET，状态200时返回内容，否则返回null
	 */
	static byte[] readUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				// Any status other than 200 yields null, including other 2xx codes.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				return BitmapUtil.readAll(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
