/*
 * Fetches one page of a list from the server on a background thread and hands the parsed models
 * back to the activity. params[0] is appended to the root URL and params[1] becomes the page
 * value; the reply must be a JSON array of objects, each turned into a PageModel. The progress
 * dialog is shown only on request, but dismiss is always called at the end.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class TypeTask extends AsyncTask<String, String, String> {
	List<PageModel> data;
	BaseActivity activity;
	private boolean isShowProgress = false;
	public TypeTask(BaseActivity activity, boolean isShowProgress){
		this.activity = activity;
		this.isShowProgress = isShowProgress;
	}
	@Override
	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			// For example, params {"list?type=3", "2"} posts to ROOT_URL + "list?type=3&page=2",
			// since the page is joined with '&'.
			String json = proxy.httpPostContent(UrlHold.ROOT_URL + params[0] + "&page=" + params[1]);
			if(json != null){
				JSONArray array = new JSONArray(json);
				// data is created only here, so a null reply or an early failure leaves it null
				// for initPageDataReturn, and a failure mid-loop leaves a partly filled list.
				data = new ArrayList<PageModel>();
				for(int i = 0; i < array.length(); i ++){
					data.add(PageModel.jsonToModel(array.getJSONObject(i), 0));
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
    	activity.dismiss();
    	activity.initPageDataReturn(data);
    }
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isShowProgress)
			activity.showProgressDialog();
	}
}
