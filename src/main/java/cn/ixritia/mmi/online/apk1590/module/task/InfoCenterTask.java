/*
 * Downloads a list for an information-centre screen and parses it into one of several model types.
 * The runtime class of the BaseModel given to the constructor decides whether elements are read as
 * comments, notifications, consultations or votes. onPreExecute shows the activity's dialog and
 * doInBackground fetches and parses. onPostExecute dismisses the dialog and calls the listener
 * only when parsing succeeded, so a failed download never reaches the listener.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.BaseModel;
import cn.ixritia.mmi.online.apk1590.model.CommentModel;
import cn.ixritia.mmi.online.apk1590.model.ConsultModel;
import cn.ixritia.mmi.online.apk1590.model.NotificationModel;
import cn.ixritia.mmi.online.apk1590.model.VoteModel;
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

public class InfoCenterTask extends AsyncTask<String, Void, Boolean> {

	private BaseActivityFull activity;
	private List<BaseModel> data;
	private OnDownloadSuccessListener listener;

	private BaseModel model;

	public InfoCenterTask(BaseActivityFull activity, OnDownloadSuccessListener listener, BaseModel model) {
		this.activity = activity;
		this.listener = listener;
		this.model = model;
	}

	@Override
	public Boolean doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(UrlHold.ROOT_URL + params[0]);
			// A missing reply, or one that starts with "0" or with "null", counts as no data and
			// returns false without parsing.
			if (result == null || result.startsWith("0")) {
				return false;
			} else if (result.startsWith("null")) {
				return false;
			} else {
				JSONArray array = new JSONArray(result);
				if (data == null) {
					data = new ArrayList<BaseModel>();
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					// Each parsed object replaces model, so the next element is matched against
					// the type of the object just parsed. If model is none of the four types, that
					// same object is added again for each element.
					if (model instanceof CommentModel) {
						model = CommentModel.jsonToModel(json);
					}else if (model instanceof NotificationModel){
						model = NotificationModel.jsonToModel(json);
					}else if(model instanceof ConsultModel){
						model = ConsultModel.jsonToModel(json);
					}else if(model instanceof VoteModel){
						model = VoteModel.jsonToModel(json);
					}
					data.add(model);
				}
				return true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void onPostExecute(Boolean result) {
		activity.dismiss();
		if (result) {
			listener.onDownloadSuccess(data);
		}
	}

	public void onPreExecute() {
		activity.showProgressDialog();
	}

}
