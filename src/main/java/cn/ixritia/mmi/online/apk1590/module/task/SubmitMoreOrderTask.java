/*
 * Submits an order covering several cart entries and routes the server's reply to one of three
 * SubmitMoreOrder callbacks. params carry carts, delivery time, note, address id, freight,
 * quantities and price, in that order; only the note is URL-encoded. A progress dialog shown in
 * onPreExecute is closed first in onPostExecute, which then maps "-1" to re-login, a JSON reply
 * with warning and freight to submitError, and one with order_num and order_sumprice to
 * submitSuccess. Any other reply also goes to submitReLogin.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.order.SubmitMoreOrder;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 */
public class SubmitMoreOrderTask extends AsyncTask<String, String, String> {

	public SubmitMoreOrderTask(SubmitMoreOrder activity) {
		this.activity = activity;
	}

	/**
	 * Created in onPreExecute; the null check in onPostExecute covers a task that never ran
	 * onPreExecute.
	 */
	ProgressDialog progress;
	SubmitMoreOrder activity;

	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("sessionid", PropertyManager.getInstance().getSessionID()));

			nvps.add(new BasicNameValuePair("site", Contact.CID));
			// 购物车id
			nvps.add(new BasicNameValuePair("carts", params[0]));
			nvps.add(new BasicNameValuePair("dtime", params[1]));// 送货时间
			nvps.add(new BasicNameValuePair("mark", URLEncoder.encode(params[2], "utf-8")));// 留言
			nvps.add(new BasicNameValuePair("aid", params[3]));// 地址id
			nvps.add(new BasicNameValuePair("freight", params[4]));// 运费
			nvps.add(new BasicNameValuePair("nums", params[5]));// 数量
			nvps.add(new BasicNameValuePair("price", params[6]));// 单价
			result = new HttpProxy().requestReturnContent(nvps, UrlHold.SUBMIT_MORE_ORDER);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes "-1", the same code as an expired session, so a network
			// failure also sends the user to re-login.
			result = "-1";
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (progress != null) {
			progress.dismiss();
		}
		super.onPostExecute(result);
		if ("-1".equals(result.trim())) {// 重新登陆
			AppContext.getInstance().setLogin(false);
			activity.submitReLogin();
		} else {
			try {
				// Parsing is tried twice: {"order_num":"A1","order_sumprice":12.5} lacks
				// "warning", throws, and then reaches submitSuccess("A1", 12.5).
				JSONObject json = new JSONObject(result);
				// Freight is narrowed from double to float for the callback.
				activity.submitError(json.getString("warning"), (float) json.getDouble("freight"));
			} catch (JSONException e) {
				try {
					JSONObject json = new JSONObject(result);
					activity.submitSuccess(json.getString("order_num"), json.getDouble("order_sumprice"));
				} catch (JSONException e1) {
					// A reply matching neither shape is treated like an expired session.
					activity.submitReLogin();
				}
			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The activity serves as the dialog's Context.
		progress = new ProgressDialog(activity);
		progress.setMessage(activity.getString(R.string.order_submit_progress));
		progress.show();
	}

}
