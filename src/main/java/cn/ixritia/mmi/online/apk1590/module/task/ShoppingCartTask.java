/*
 * Fetches the user's shopping cart and hands it to ShoppingCartActivity as a list of
 * ShoppingCarModel objects. doInBackground posts to the cart endpoint with the session id and
 * parses the JSON array reply. onPreExecute can skip the progress dialog, but onPostExecute always
 * calls dismiss and then initDataResult.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk1590.ui.activity.ShoppingCartActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShoppingCartTask extends AsyncTask<String, String, String> {

	private ArrayList<ShoppingCarModel> data;

	/**
	 * Only decides whether the dialog is shown; dismiss is still called.
	 */
	private boolean isShow = true;

	private ShoppingCartActivity activity;

	public ShoppingCartTask(ShoppingCartActivity activity, boolean isShow) {
		this.activity = activity;
		this.isShow = isShow;
	}

	@Override
	public String doInBackground(String... params) {
		String url = UrlHold.ROOT_URL + "/cart/mycart.view?sessionid=" + PropertyManager.getInstance().getSessionID();
		String result = null;
		try {
			HttpProxy proxy = new HttpProxy();
			result = proxy.httpPostContent(url);
			JSONArray jsonarrays = new JSONArray(result);
			// An empty array leaves data null, so initDataResult gets null for both an empty cart
			// and a failed request.
			if (jsonarrays.length() > 0) {
				data = new ArrayList<ShoppingCarModel>();
				for (int i = 0; i < jsonarrays.length(); i++) {
					data.add(ShoppingCarModel.jsonToModel(jsonarrays.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			// Clears any partly filled list so the activity never receives half a cart.
			data = null;
		}
		// The raw reply is returned, but onPostExecute uses only the data field.
		return result;
	}

	@Override
	public void onPostExecute(String result) {
		activity.dismiss();
		activity.initDataResult(data);
	}

	@Override
	public void onPreExecute() {
		if (isShow) {
			activity.showProgressDialog();
		}
	}
}
