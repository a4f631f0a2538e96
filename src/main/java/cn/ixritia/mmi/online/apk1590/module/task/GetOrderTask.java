/*
 * Loads one page of the user's orders of a given type for the orders list. The type comes from the
 * constructor and the page number from the first parameter, and each element of the JSON array
 * becomes an OrderModel. onPostExecute returns the list together with the type to dataResult, so
 * the activity can route it to the matching list.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.model.OrderModel;
import cn.ixritia.mmi.online.apk1590.module.order.MyOrders;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOrderTask extends AsyncTask<String, String, String>{

	List<OrderModel> data;
	MyOrders activity;
	private int type;

	public GetOrderTask(MyOrders activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String sessionId = PropertyManager.getInstance().getSessionID();
			String urlStr = UrlHold.ROOT_URL +"/user/order/list.view?sessionid="+sessionId+"&type="+type+"&page="+params[0];
			String result = proxy.httpPostContent(urlStr);
			if(result != null){
				JSONArray array = new JSONArray(result);
				// An empty array leaves data null, just as a failed request does, so the activity
				// gets null rather than an empty list when a page has no orders.
				if (array.length() > 0) {
					data = new ArrayList<OrderModel>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						data.add(OrderModel.jsonToListModel(json));
					}
				}
			}
		} catch (Exception e) {
			data = null;
		}
		return null;
	}
	
	

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.dataResult(type,data);
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

}
