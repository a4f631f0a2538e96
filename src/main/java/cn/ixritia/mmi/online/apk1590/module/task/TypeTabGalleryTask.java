/*
 * Loads the tab entries for the goods gallery and passes the TabGaleryModel list to
 * Goods_Tab_Gallery_ListView. doInBackground appends params[0] to the root URL, posts it and
 * parses a JSON array reply. A progress dialog is always shown before the request and closed
 * before pageDataResult is called.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.module.comm.Goods_Tab_Gallery_ListView;
import cn.ixritia.mmi.online.apk1590.module.model.TabGaleryModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class TypeTabGalleryTask extends AsyncTask<String, String, String> {

	public TypeTabGalleryTask(Goods_Tab_Gallery_ListView activity) {
		this.activity = activity;
	}

	Goods_Tab_Gallery_ListView activity;

	/**
	 * Null unless the reply parsed as a JSON array; read by onPostExecute.
	 */
	List<TabGaleryModel> data;

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String url = UrlHold.ROOT_URL + params[0];
			String responseBody = proxy.httpPostContent(url);
			// A null body skips parsing and leaves data null, which the view then receives.
			if (responseBody != null) {
				JSONArray jsonarrays = new JSONArray(responseBody);
				// Created before the loop, so a bad element leaves the entries parsed before it in
				// the list.
				data = new ArrayList<TabGaleryModel>();
				for (int i = 0; i < jsonarrays.length(); i++) {
					data.add(TabGaleryModel.jsonToModel(jsonarrays.getJSONObject(i)));
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The outcome is carried in data, so the return value is always null.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.dismiss();
		// Receives null for a failed request or parse, and an empty list for "[]".
		activity.pageDataResult(data);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgressDialog();
	}
}
