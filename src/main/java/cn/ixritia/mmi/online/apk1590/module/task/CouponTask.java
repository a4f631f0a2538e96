/*
 * Loads one page of coupon goods on a background thread and hands the list to the activity's
 * goodsInitDataReturn. The progress dialog is shown only when requested, but dismiss and the
 * callback run on every outcome. The list travels through the data field.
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

/**
 * 
 * 功能描述 : 获取优惠券商品列表的异步任务
 */
public class CouponTask extends AsyncTask<String, String, String> {
	BaseActivity activity;
	List<GoodsModel> data;
	private boolean isShowProgress;

	public CouponTask(BaseActivity  activity, boolean isShowProgress) {
		this.activity = activity;
		this.isShowProgress = isShowProgress;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// params[0] must already hold a query string, because the page is appended with "&".
			String url = UrlHold.ROOT_URL+params[0] + "&page=" + params[1];
			String json = new HttpProxy().httpPostContent(url);
			if (json != null) {
				JSONArray array = new JSONArray(json);
				// data stays null when the response is null or fails to parse before this line; a
				// JSON error mid-loop keeps the goods parsed so far.
				data = new ArrayList<GoodsModel>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject readData = array.getJSONObject(i);
					GoodsModel goods = GoodsModel.jsonToModelCoupon(readData);
					data.add(goods);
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

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// dismiss is called even if no dialog was shown, and goodsInitDataReturn may receive null.
		activity.dismiss();
		activity.goodsInitDataReturn(data);
	};

	@Override
	protected void onPreExecute() {
		if (isShowProgress)
			activity.showProgressDialog();
		super.onPreExecute();
	}
}
