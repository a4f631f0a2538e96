/*
 * Runs a keyword search for goods or coupons and keeps the hits as SearchResultModel objects in
 * the task. The constructor's flag picks both the search type sent to the server and the parser
 * used for each JSON object. onPreExecute and onPostExecute show and close the activity's progress
 * dialog, and doInBackground reports whether the request and parse finished without a caught
 * exception. Callers read the hits through getData.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.SearchResultModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Fixed at construction; it must match the reply format, since coupon results are parsed by
	 * jsonToModelCoupon.
	 */
	private boolean isCouponSelected;
	private List<SearchResultModel> data;
	private BaseActivityFull activity;

	public SearchTask(BaseActivityFull activity, boolean isCouponSelected) {
		this.activity = activity;
		this.isCouponSelected = isCouponSelected;
	}

	@Override
	public Boolean doInBackground(String... params) {
		// Starts true and is cleared only by one of the three caught exception types.
		boolean isSuccess = true;
		// Type 2 searches coupons and 1 searches goods; the word in params[0] is URL-encoded.
		String url = UrlHold.ROOT_URL + "/search.view?site=" + Contact.CID + "&type=" + (isCouponSelected ? 2 : 1) + "&word=";
		try {
			// Encoding sits inside the try because UnsupportedEncodingException is an IOException
			// and so ends in a false result.
			url += URLEncoder.encode(params[0], "utf-8");
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(url);
			JSONArray jsonarrays = new JSONArray(result);
			// The list is created after the reply parses, so a bad element at index 2 leaves two
			// hits in it while the task returns false.
			if (data == null) {
				data = new ArrayList<SearchResultModel>();
			}
			for (int i = 0; i < jsonarrays.length(); i++) {
				JSONObject jsonobj = jsonarrays.getJSONObject(i);
				SearchResultModel searchResultModel = isCouponSelected ? SearchResultModel.jsonToModelCoupon(jsonobj) : SearchResultModel.jsonToModel(jsonobj);
				data.add(searchResultModel);
			}
		} catch (ClientProtocolException e) {
			isSuccess = false;
			e.printStackTrace();
		} catch (IOException e) {
			isSuccess = false;
			e.printStackTrace();
		} catch (JSONException e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Null when the request or the top-level parse failed; read it after onPostExecute.
	 */
	public List<SearchResultModel> getData() {
		return data;
	}

	@Override
	public void onPostExecute(Boolean isSuccess) {
		// The dialog is closed whatever the outcome.
		activity.dismiss();
		if (!isSuccess) {
		}
	}

	@Override
	public void onPreExecute() {
		activity.showProgressDialog();
	}
}
