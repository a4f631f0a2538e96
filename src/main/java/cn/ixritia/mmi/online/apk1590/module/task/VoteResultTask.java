/*
 * Posts a request path to the server and parses a two-element JSON array. Element 0 is an integer
 * status kept for getLoginStatus, and element 1 is an array of objects turned into VoteItemModel
 * entries. Callers read both through the getters; onPostExecute only hides the progress dialog.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.VoteItemModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class VoteResultTask extends AsyncTask<String, Void, Boolean> {
	private BaseActivityFull activity;
	/**
	 * Stays -2 when the request or parsing fails before element 0 is read.
	 */
	private int status = -2;
	private List<VoteItemModel> data;
	public VoteResultTask(BaseActivityFull activity) {
		this.activity = activity;
	}


	@Override
	public Boolean doInBackground(String... url) {
		try {
			String json = new HttpProxy().httpPostContent(UrlHold.ROOT_URL + url[0]);
				JSONArray array = new JSONArray(json);
				// If the request throws before this line, getData returns null rather than an
				// empty list.
				if (data == null)
					data = new ArrayList<VoteItemModel>();
				// The cast expects element 0 to be a JSON integer.
				status = (Integer) array.get(0);
				JSONArray itemsArray = (JSONArray) array.get(1);
				for (int j = 0; j < itemsArray.length(); j++) {
					VoteItemModel model = VoteItemModel.jsonToModel(itemsArray.getJSONObject(j));
					data.add(model);
				}
				return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public List<VoteItemModel> getData() {
		return data;
	}

	public int getLoginStatus(){
		return status;
	}



	@Override
	public void onPostExecute(Boolean result) {
		activity.dismiss();
	}

	@Override
	public void onPreExecute() {
		activity.showProgressDialog();
	}
}
