package cn.ixritia.mmi.online.apk1590;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Gallery;

import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk1590.ui.Welcome;
import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.mall.MallServer;

/**
 * Test helper: drives the app as a user would, from its launcher activity, letting its own
 * background threads and the main looper run.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/** Runs the main looper until cond holds (the app's AsyncTasks and image downloads run on real threads). */
	public static void waitFor(String what, BooleanSupplier cond) {
		// Gives up after 20 seconds of real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the main-thread work that the app's background threads have posted, such as
			// onPostExecute and adapter refreshes.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The short sleep lets the real background threads make progress between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Launches Welcome and waits until it has left, shows the guide or shows a dialog. */
	public static Welcome welcome() {
		final Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Advances the main looper by 1.5 seconds so Welcome's delayed posts within that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The three ways Welcome can settle: it has finished, its guide is visible, or a dialog is
		// showing.
		waitFor("Welcome", () -> welcome.isFinishing() || guide(welcome).getVisibility() == View.VISIBLE
				|| ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return welcome;
	}

	public static Gallery guide(Welcome welcome) {
		return (Gallery) welcome.findViewById(R.id.guide_gallery);
	}

	/** Starts the app: Welcome, its guide when it shows (the last page tapped), then the MainActivity it opens. */
	public static MainActivity start() {
		Welcome welcome = welcome();
		Gallery guide = guide(welcome);
		if (guide.getVisibility() == View.VISIBLE) {
			int last = guide.getAdapter().getCount() - 1;
			// Tapping the last guide page is what makes Welcome move on.
			guide.performItemClick(null, last, 0);
		}
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// Requires both a started intent and Welcome finishing.
		if (next == null || !welcome.isFinishing()) {
			throw new AssertionError("Welcome did not open the main screen");
		}
		// MainActivity is built from the same intent Welcome started, so its extras arrive
		// unchanged.
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** The page on top of a tab (0..4) once it has been created. */
	public static Activity top(int tab) {
		BaseActivityGroup group = AppContext.getInstance().getTab(tab);
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** A finger held on a row past the long-press time, then lifted. */
	public static void longPress(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child indexes count from the first visible row, not from the adapter's start.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The wait is longer than the tap and long-press timeouts together, so the long press
		// fires before ACTION_UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// Event time is 1000 ms after the down event, so the gesture reads as a held press.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the back end (which answers under its own lock) from another thread for a while, as a slow network would: its replies wait. */
	public static void slowBackEnd(MallServer server, long millis) throws InterruptedException {
		CountDownLatch held = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			// The server answers while holding its own monitor, so holding it here makes every
			// reply wait.
			synchronized (server) {
				held.countDown();
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		// A daemon thread does not keep the test JVM alive if the sleep is still running.
		holder.setDaemon(true);
		holder.start();
		// Returns only after the lock is held, so the next request is sure to be delayed.
		held.await();
	}
}
