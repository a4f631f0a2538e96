/*
 * Does the same work as ChainShopTask for a BaseActivityFull host. It shows that activity's
 * progress dialog, loads the chain shop JSON array from ROOT_URL plus params[0], and converts each
 * entry with ChainShopModel.jsonToModel. It dismisses the dialog on every outcome.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.BaseModel;
import cn.ixritia.mmi.online.apk1590.model.ChainShopModel;
import cn.ixritia.mmi.online.apk1590.ui.listener.OnDownloadSuccessListener;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChainShopTaskFull extends AsyncTask<String, Void, Boolean> {
	
	private BaseActivityFull activity;
	private List<BaseModel> data;
	private OnDownloadSuccessListener downloadListener;

	public ChainShopTaskFull(BaseActivityFull activity, OnDownloadSuccessListener listener) {
		this.activity = activity;
		downloadListener = listener;
	}

	@Override
	public Boolean doInBackground(String... params) {
		boolean ret = false;
		try {
			// params[0] must be a path relative to ROOT_URL.
			String url = UrlHold.ROOT_URL + params[0];
			String json = new HttpProxy().httpPostContent(url);
			JSONArray array = new JSONArray(json);
			if (data == null) {
				data = new ArrayList<BaseModel>();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ChainShopModel model = ChainShopModel.jsonToModel(o);
				data.add(model);
			}
			// Set only after all entries parsed, so a partial list never reaches the listener.
			ret = true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void onPostExecute(Boolean ret) {
		// Dismissal happens before the result check, so a failed load still closes the dialog.
		activity.dismiss();
		if (ret) {
			downloadListener.onDownloadSuccess(data);
		}
	}

	@Override
	public void onPreExecute() {
		activity.showProgressDialog();
	}
}
