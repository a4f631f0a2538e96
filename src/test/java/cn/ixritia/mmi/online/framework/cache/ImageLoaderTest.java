/*
 * Checks that ImageLoader fetches a missing image from the mall server once, in the background. It
 * then keeps the image on disk and in memory, and reports through the adapter's
 * notifyDataSetChanged on the main thread.
 */
package cn.ixritia.mmi.online.framework.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.framework.net.UrlHold;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.mall.MallServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	/** Records the thread of each notifyDataSetChanged. */
	static class Adapter extends BaseAdapter {
		/**
		 * Written by the notifying thread and read by the test's wait.
		 */
		Thread notifiedOn;
		int notified;

		@Override
		public void notifyDataSetChanged() {
			notifiedOn = Thread.currentThread();
			notified++;
		}

		public int getCount() {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	@Test
	public void aMissDownloadsOnceInTheBackgroundKeepsTheImageAndNotifiesOnTheMainThread() throws Exception {
		MallServer.startDefault();
		File dir = Files.createTempDirectory("list_img").toFile();
		ImageLoader loader = new ImageLoader(UrlHold.ROOT_URL + "/img/", dir.getPath());
		// The nanoTime part gives a name that no earlier run has used, so the first load is a
		// miss.
		String image = "goods/" + System.nanoTime() + ".png";
		final Adapter adapter = new Adapter();

		// A miss returns null at once and starts the download.
		assertNull(loader.loadImage(image, adapter));
		// a second call while the download may still run starts no second one
		loader.loadImage(image, adapter);
		AppDriver.waitFor("the download", () -> adapter.notified > 0);
		assertSame(Looper.getMainLooper().getThread(), adapter.notifiedOn);
		assertNotNull(loader.loadImage(image, adapter));
		assertNotNull(loader.getBitmapFromCache(image));
		// One file in the fresh directory and one notification show that the second call started
		// no second download.
		assertEquals(1, dir.list().length);
		assertEquals(1, adapter.notified);
	}
}
