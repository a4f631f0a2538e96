/*
 * Fetches one order's details for the order detail screen, using the stored session id and the
 * order id given as the first parameter. The JSON reply becomes an OrderModel kept in a field,
 * which onPostExecute hands to modelResult; no progress dialog is shown.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.model.OrderModel;
import cn.ixritia.mmi.online.apk1590.module.order.OrderDetial;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import org.json.JSONObject;

public class GetOrderDetialTask extends AsyncTask<String, String, String>  {

	OrderDetial activity;
	private OrderModel model;

	public GetOrderDetialTask(OrderDetial activity) {
		this.activity = activity;
	}

	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String sessionId = PropertyManager.getInstance().getSessionID();
			String urlStr = UrlHold.ROOT_URL +"/user/order/detail.view?sessionid="+sessionId+"&id="+params[0];
			String result = proxy.httpPostContent(urlStr);
			if(result != null){
				JSONObject json = new JSONObject(result);
				// If the reply is null, model keeps its initial null value.
				model = OrderModel.jsonToDetial(json);
			}
		} catch (Exception e) {
			// Any failure, including a reply that is not valid JSON, sends null to modelResult.
			model = null;
		}
		return null;
	}
	
	

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.modelResult(model);
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}
}
