/*
 * Schedules a repeating wake-up alarm that broadcasts AppContext.MSG_ACTION every 30 seconds. A
 * singleton holds the AlarmManager and the last PendingIntent, so cancelTimer can only stop an
 * alarm that getMsgTask scheduled.
 */
package cn.ixritia.mmi.online.apk1590.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * Description：获取消息的定时器
 * 
 */
public class TimerManager {
	private static TimerManager timer;
	private PendingIntent pi;
	private Context context;
	final AlarmManager am;
	final int MINUTE = 1;

	private TimerManager(Context context) {
		this.context = context;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public static TimerManager getInstance() {
		return timer;
	}

	public static TimerManager getInstance(Context context) {
		if (timer == null) {
			timer = new TimerManager(context);
		}
		return timer;
	}

	public void cancelTimer() {
		if (pi != null) am.cancel(pi);
	}

	/**
	 * 获取定时器
	 */
	public void getMsgTask() {
		Intent intent = new Intent();
		intent.setAction(AppContext.MSG_ACTION);
		pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		// Trigger time 0 lies in the past, so the first broadcast fires at once and then repeats
		// every 30000 ms.
		am.setRepeating(AlarmManager.RTC_WAKEUP, 0, 30000, pi);
	}

}
