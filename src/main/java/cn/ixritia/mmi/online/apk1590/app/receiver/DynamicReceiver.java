/*
 * Listens for the app's message broadcast and, when message notifications are turned on, fetches
 * new messages in the background, stores each one locally and shows the first as a notification.
 * register must run first: it saves the context that handleAction later hands to NotificationTask
 * and registers the inner receiver, which forwards every broadcast to handleAction.
 */
package cn.ixritia.mmi.online.apk1590.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.app.nofify.NotifyManager;
import cn.ixritia.mmi.online.apk1590.db.Database_Notification;
import cn.ixritia.mmi.online.apk1590.model.NotificationModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicReceiver {


	/**
	 * One receiver instance, so unRegisterReceiver removes the same object that register added.
	 */
	private DReceiver dReceiver = new DReceiver();
	private Context context;
	
	class DReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleAction(intent);
		}
	}
	
	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppContext.MSG_ACTION);
		return filter;
	}
	
	/**
	 * 处理收到的广播
	 * @param intent
	 */
	public synchronized void handleAction(Intent intent) {
		if(intent==null) return;
		
		String action = intent.getAction();
		
		Log.d("Receive Action ", ""+action);
		
		if(AppContext.MSG_ACTION.equals(action)){
			if(PropertyManager.getInstance().showMsgNotification()){
				// Uses the context saved by register, not the one passed to onReceive.
				new NotificationTask(context).execute();
			}
		}
	}

	public void register(Context context) {
		this.context = context;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
		context.registerReceiver(dReceiver, getFilter(), Context.RECEIVER_NOT_EXPORTED);
	}

	public void unRegisterReceiver(Context context) {
		context.unregisterReceiver(dReceiver);
	}
	
	
	private class NotificationTask extends AsyncTask<Void, Void, Integer>{

		private Context context;
		
		private List<NotificationModel> data;
		
		/**
		 * @param context
		 */
		public NotificationTask(Context context) {
			super();
			this.context = context;
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String sessionid = PropertyManager.getInstance().getSessionID();
			if("".equals(sessionid))
				return -1;
			else{
				String url = UrlHold.ROOT_URL+"/user/msg.view?sessionid="+
						 	 sessionid;
				try {
					String result = new HttpProxy().httpPostContent(url);
					if("-1".equals(result))
						return -1;
					else if("[]".equals(result))
						return 0;
					else{
						JSONArray array = new JSONArray(result);
						if(data==null)
							data = new ArrayList<NotificationModel>();
						Database_Notification db = new Database_Notification(context);
						for(int i=0;i<array.length();i++){
							JSONObject object = array.getJSONObject(i);
							NotificationModel model = NotificationModel.jsonToModel(object);
							data.add(model);
							db.insertNotification(model);
						}
						// For example, a three-element array stores three rows and returns 3; an
						// array that parses empty but is not the literal "[]" returns 0.
						return data.size();
					}
				} catch (ClientProtocolException e) {
					
					e.printStackTrace();
				} catch (IOException e) {
					
					e.printStackTrace();
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a positive count shows a notification, and only for data.get(0); with three
			// messages, the second and third are stored but not shown.
			switch(result){
			case -1:break;
			case 0:break;
			default:
				NotificationModel model = data.get(0);
				NotifyManager.getInstance(context).newNotification(model);
			}
		}
		
	}
	
	
	
}
