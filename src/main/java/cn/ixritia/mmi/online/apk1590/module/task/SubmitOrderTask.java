/*
 * Submits a single-product order and routes the server's reply to one of three SubmitOrder
 * callbacks. params carry price, count, attribute text, product id, delivery time, note, address
 * id and freight, in that order; the attribute text and the note are URL-encoded in UTF-8. A
 * progress dialog from onPreExecute is closed first in onPostExecute, which maps "-1" to re-login,
 * a reply with warning and freight to submitError, and one with order_num and order_sumprice to
 * submitSuccess. Anything else also goes to submitReLogin.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.order.SubmitOrder;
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
public class SubmitOrderTask extends AsyncTask<String, String, String> {

	public SubmitOrderTask(SubmitOrder activity) {
		this.activity = activity;
	}

	/**
	 * Created in onPreExecute and closed before any callback runs.
	 */
	ProgressDialog progress;
	SubmitOrder activity;

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("sessionid", PropertyManager.getInstance().getSessionID()));

			nvps.add(new BasicNameValuePair("site", Contact.CID));
			nvps.add(new BasicNameValuePair("price", params[0]));
			nvps.add(new BasicNameValuePair("count", params[1]));
			nvps.add(new BasicNameValuePair("att", URLEncoder.encode(params[2], "utf-8")));
			nvps.add(new BasicNameValuePair("pid", params[3]));
			nvps.add(new BasicNameValuePair("dtime", params[4]));
			nvps.add(new BasicNameValuePair("mark", URLEncoder.encode(params[5], "utf-8")));
			nvps.add(new BasicNameValuePair("aid", params[6]));
			nvps.add(new BasicNameValuePair("freight", params[7]));
			result = new HttpProxy().requestReturnContent(nvps, UrlHold.SUBMIT_ORDER);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes "-1", the server's re-login code, so a dropped connection also
			// leads to submitReLogin.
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
		// Trimming lets "-1" with surrounding whitespace still count as the re-login code.
		if ("-1".equals(result.trim())) {// 重新登陆
			AppContext.getInstance().setLogin(false);
			activity.submitReLogin();
		} else {
			try {
				// The warning shape is tested first; a reply missing "warning" or "freight" throws
				// and falls through to the success shape.
				JSONObject json = new JSONObject(result);
				activity.submitError(json.getString("warning"), (float) json.getDouble("freight"));
			} catch (JSONException e) {
				try {
					JSONObject json = new JSONObject(result);
					// For example {"order_num":"B7","order_sumprice":30} gives submitSuccess("B7",
					// 30.0).
					activity.submitSuccess(json.getString("order_num"), json.getDouble("order_sumprice"));
				} catch (JSONException e1) {
					// A reply matching neither shape is handled like an expired session.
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
