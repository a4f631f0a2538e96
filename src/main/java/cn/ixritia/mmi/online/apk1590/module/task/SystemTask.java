/*
 * Fetches the site configuration for this app's site id and passes the parsed SystemModel to the
 * Welcome screen. doInBackground posts to the config endpoint and parses one JSON object.
 * onPostExecute hands the result, possibly null, to systemResult without showing a dialog.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.model.SystemModel;
import cn.ixritia.mmi.online.apk1590.ui.Welcome;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import org.json.JSONObject;

/*
 * 系统配置信息
 */
public class SystemTask extends AsyncTask<String, String, SystemModel> {

	public SystemTask(Welcome activity) {
		this.activity = activity;
	}

	Welcome activity;
	/**
	 * Stays null when the reply is null or any step throws.
	 */
	SystemModel model;

	@Override
	protected SystemModel doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String url = UrlHold.ROOT_URL + "/site/config.view?site=" + Contact.CID;
			String responseBody = proxy.httpPostContent(url);
			// A null body skips parsing, so systemResult receives null, the same as for a failure.
			if (responseBody != null) {
				JSONObject json = new JSONObject(responseBody);
				model = SystemModel.jsonToModel(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	@Override
	protected void onPostExecute(SystemModel result) {
		super.onPostExecute(result);
		// The only outcome signal is null versus a model, so systemResult must handle null.
		activity.systemResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
