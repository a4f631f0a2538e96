/*
 * Gives access to the display metrics of the current resources and converts dp values to pixels
 * with them. The single instance reloads its metrics from the context passed to every getInstance
 * call, so the most recent caller's resources decide the values.
 */
package cn.ixritia.mmi.online.framework.manager;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayManager {

	private static DisplayManager instance;

	private DisplayMetrics metrics;

	public static synchronized DisplayManager getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayManager();
		}
		instance.metrics = context.getResources().getDisplayMetrics();
		return instance;
	}

	public DisplayMetrics getMetrics() {
		return metrics;
	}

	public int convertDpToPx(int dp) {
		// Multiplies by the density scale and rounds: 10 dp at density 1.5 gives 15 px, and 3 dp
		// at 1.5 gives 4.5, rounded to 5.
		return Math.round(dp * metrics.density);
	}
}
