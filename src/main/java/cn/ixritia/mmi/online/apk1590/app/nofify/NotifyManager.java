/*
 * Posts app notifications from a NotificationModel through one lazily built shared instance
 * holding the system NotificationManager and a single channel. getInstance creates that instance
 * on its first call, which also creates the channel. newNotification then clears earlier
 * notifications, fills a Notification, moves it onto the channel through a builder and posts it.
 */
package cn.ixritia.mmi.online.apk1590.app.nofify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.model.NotificationModel;
import cn.ixritia.mmi.online.apk1590.ui.activity.NotificationActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NotifyManager {

	/**
	 * Shared instance; the context given on the first getInstance call is the one kept for every
	 * later call.
	 */
	private static NotifyManager nm;
	private static final String CHANNEL_ID = "msg";
	private Context context;
	private NotificationManager mNotificationManager;

	private NotifyManager() {
		
	}
	/**
	 * @param context
	 */
	private NotifyManager(Context context) {
		this.context = context;
		this.mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getResources().getString(R.string.title_notification), NotificationManager.IMPORTANCE_DEFAULT));
	}
	private void cancelAll(){
		mNotificationManager.cancelAll();
	}
	/**
	 * @param context
	 * @return
	 */
	public static NotifyManager getInstance(Context context){
		if(nm==null){
			nm = new NotifyManager(context);
		}
		return nm;
	}
	
	
	public void newNotification(NotificationModel model){
		// Cancelling everything first leaves only the newest notification visible.
		cancelAll();
		Notification notification = new Notification();
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.icon;
		notification.tickerText = model.msg;
		try {
			// model.time must match year-month-day hour:minute; if parsing fails the stack trace
			// is printed and when keeps the value the Notification constructor gave it.
			notification.when = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(model.time).getTime();
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		Intent notificationIntent = new Intent(context, NotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 means every notification reuses the same PendingIntent, which
		// always opens NotificationActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		
		// recoverBuilder wraps the notification filled in above in a builder, which adds the
		// channel, title, text and tap intent.
		notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(CHANNEL_ID).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(model.msg).setContentIntent(contentIntent).build();
		mNotificationManager.notify(model.id,notification);
		
	}
	
}
