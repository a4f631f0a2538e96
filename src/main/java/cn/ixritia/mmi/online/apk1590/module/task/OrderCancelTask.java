/*
 * Cancels an order on the server in the background with a progress dialog shown meanwhile, then
 * hands the numeric response to OrderDetial.cancelResult.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.order.OrderDetial;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

/**
 * 取消订单
 */
public class OrderCancelTask extends AsyncTask<String, String, String> {

	OrderDetial activity;
	ProgressDialog progress;

	public OrderCancelTask(OrderDetial activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays "0" when the request throws, so the activity receives 0 on any network error.
		String result = "0";
		try {
			String sessionId = PropertyManager.getInstance().getSessionID();
			// params[0] is the order id; the session id from PropertyManager goes in the query
			// string too.
			String urlStr = UrlHold.ROOT_URL + "/user/order/cancel.view?sessionid=" + sessionId + "&id=" + params[0];
			result = new HttpProxy().httpPostContent(urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// progress is created in onPreExecute, which runs on the main thread before this.
		if (progress != null) {
			progress.dismiss();
		}
		super.onPostExecute(result);
		activity.cancelResult(Integer.parseInt(result.trim()));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress = new ProgressDialog(activity);
		progress.setMessage(activity.getString(R.string.base_activity_progress_message));
		progress.show();
	}
}
