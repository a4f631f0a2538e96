/*
 * Fetches one page of branch shops for a coupon on a background thread and hands the parsed list
 * to a Coupon_Detial activity. It takes the coupon id and the page number as params. The String
 * result is always null; the list travels through the data field instead.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.CouponBranchModel;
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
 * 功能描述 : 通用 加载分店的列表异步任务 
 *
 */
public class BranchTask extends AsyncTask<String, String, String> {
	Coupon_Detial activity;
	public BranchTask(Coupon_Detial activity) {
		this.activity = activity;
	}
	// 集合
	List<CouponBranchModel> data;
	@Override
	protected String doInBackground(String... params) {
		try {
			String url = UrlHold.ROOT_URL+"/chainshop/coupon_shop.view?coupon_id=" + params[0] + "&page="
					+ params[1];
			String json = new HttpProxy().httpPostContent(url);
			if (json != null) {
				JSONArray array = new JSONArray(json);
				data = new ArrayList<CouponBranchModel>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject readData = array.getJSONObject(i);
					CouponBranchModel branch = CouponBranchModel.jsonToModel(readData) ;
					data.add(branch);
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
		// branchDataResult is called on every outcome, so it receives null whenever the download
		// or parsing failed.
		activity.branchDataResult(data);
	};
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
