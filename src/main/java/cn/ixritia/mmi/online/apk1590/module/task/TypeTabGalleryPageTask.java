/*
 * Loads one page of goods for a tab and passes the GoodsModel list back to
 * Goods_Tab_Gallery_ListView with the tab index it was started for. doInBackground appends
 * params[0] to the root URL and adds the page from params[1], then parses a JSON array reply. The
 * constructor's flag decides whether the progress dialog is shown and later closed.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.module.comm.Goods_Tab_Gallery_ListView;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class TypeTabGalleryPageTask extends AsyncTask<String, String, String> {

	public TypeTabGalleryPageTask(Goods_Tab_Gallery_ListView activity, int tempTab, boolean isShow) {
		this.activity = activity;
		this.tempTab = tempTab;
		this.isShowProgress = isShow;
	}

	Goods_Tab_Gallery_ListView activity;
	/**
	 * Passed back unchanged so the view can tell which tab the page belongs to.
	 */
	private int tempTab;
	private boolean isShowProgress = true;

	List<GoodsModel> data;

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			// params[0] must already hold a query string, since the page is added with "&" rather
			// than "?".
			String url = UrlHold.ROOT_URL + params[0] + "&page=" + params[1];
			String responseBody = proxy.httpPostContent(url);
			// A null body leaves data null; a body that is not an array also throws before the
			// list exists.
			if (responseBody != null) {
				JSONArray jsonarrays = new JSONArray(responseBody);
				// Created before the loop, so a bad element at index 4 leaves items 0 to 3 in the
				// list handed back.
				data = new ArrayList<GoodsModel>();
				for (int i = 0; i < jsonarrays.length(); i++) {
					data.add(GoodsModel.jsonToModel(jsonarrays.getJSONObject(i)));
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The result travels in the data field, not in the return value.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Closed only when it was shown, matching onPreExecute.
		if (isShowProgress) {
			activity.dismiss();
		}
		activity.goodsDataResult(data, tempTab);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShowProgress) {
			activity.showProgressDialog();
		}
	}
}
