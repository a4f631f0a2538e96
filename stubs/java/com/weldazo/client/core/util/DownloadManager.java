/* Chat SDK class missing from the tree, written from its callers (stubs/java): fetches received voice files into
 * StorageUtil.getFile(url), one download per URL at a time; the callback (on the download thread) gets the file
 * and its length in ms (20 ms an AMR-NB frame). */
package com.weldazo.client.core.util;

import com.weldazo.core.client.util.Log2;
import com.weldazo.core.client.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	public interface DownloadCallback {
		void onDownloadResult(boolean ok, File file, int duration, String taskId, Object attach);
	}

	private static final DownloadManager instance = new DownloadManager();
	private static final int[] FRAME_SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };

	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Set<String> pending = new HashSet<String>();

	public static DownloadManager getInstance() {
		return instance;
	}

	public void download(final String url, final DownloadCallback callback, final Object attach) {
		synchronized (pending) {
			if (!pending.add(url))
				return;
		}
		executor.execute(new Runnable() {
			public void run() {
				File file = StorageUtil.getFile(url);
				File part = new File(file.getPath() + ".part");
				boolean ok = false;
				int duration = 0;
				try {
					ok = NetworkUtil.download(url, part) && part.renameTo(file);
					if (ok)
						duration = frames(file) * 20;
				} catch (IOException e) {
					Log2.error("DownloadManager", url + ": " + e);
				}
				synchronized (pending) {
					pending.remove(url);
				}
				callback.onDownloadResult(ok, file, duration, url, attach);
			}
		});
	}

	/** Counts the AMR-NB frames before the "#!AMR" trailer. */
	private static int frames(File file) throws IOException {
		byte[] b = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < b.length) {
				int r = in.read(b, n, b.length - n);
				if (r < 0)
					break;
				n += r;
			}
		} finally {
			in.close();
		}
		int frames = 0;
		for (int i = 0; i < b.length && b[i] != '#'; i += FRAME_SIZES[(b[i] >> 3) & 0x0F] + 1)
			frames++;
		return frames;
	}
}
