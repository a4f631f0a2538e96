/*
 * Loads one page of products for any BaseActivity. The first parameter is a path whose query
 * string has already begun, because the page is appended with "&page=". Each array element becomes
 * a GoodsModel, and the list goes to goodsInitDataReturn after the activity's dialog is dismissed.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsTask extends AsyncTask<String, String, String>{
	
	BaseActivity activity;
	List<GoodsModel> data;
	/**
	 * When false, no dialog is shown before the request, but onPostExecute still calls dismiss.
	 */
	private boolean isShowProgress = false;
	
	public GoodsTask(BaseActivity activity,boolean isShowProgress) {
		this.activity = activity;
		this.isShowProgress = isShowProgress;
	}

	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			// For example, parameters "/x.view?a=1" and "2" produce ROOT_URL +
			// "/x.view?a=1&page=2".
			String urlStr = UrlHold.ROOT_URL +params[0]+"&page="+params[1];
			String result = proxy.httpPostContent(urlStr );
			if (result != null) {
				JSONArray array = new JSONArray(result);
				// An empty array yields an empty list; a null reply or an error before this point
				// leaves data null.
				data = new ArrayList<GoodsModel>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					data.add(GoodsModel.jsonToModel(json));
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.dismiss();
		activity.goodsInitDataReturn(data);
	}

	protected void onPreExecute() {
		if(isShowProgress){
			activity.showProgressDialog();
		}
		super.onPreExecute();
	}
	


}
