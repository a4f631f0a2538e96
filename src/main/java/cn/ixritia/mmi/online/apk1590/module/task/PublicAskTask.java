/*
 * Posts a question about one object to the feedback endpoint and gives the server's numeric reply
 * to BaseDetialActivity.publishAskResult. params hold obj_id, type, obj_name and the question
 * text, in that order. The name and question are URL-encoded in UTF-8 before being added to the
 * form with the site id and session id. onPostExecute turns the reply into a long on the UI
 * thread.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.comm.BaseDetialActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 提问
 */
public class PublicAskTask extends AsyncTask<String, String, String> {

	public PublicAskTask(BaseDetialActivity activity) {
		this.activity = activity;
	}

	/**
	 * Set once by the constructor and used only in onPostExecute.
	 */
	BaseDetialActivity activity;

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("site_id", Contact.CID));
			nvps.add(new BasicNameValuePair("obj_id", params[0]));
			nvps.add(new BasicNameValuePair("type", params[1]));
			// Only obj_name and question are encoded; obj_id and type go into the form as given.
			nvps.add(new BasicNameValuePair("obj_name", URLEncoder.encode(params[2], "utf-8")));
			nvps.add(new BasicNameValuePair("question", URLEncoder.encode(params[3], "utf-8")));
			nvps.add(new BasicNameValuePair("sessionid", PropertyManager.getInstance().getSessionID()));
			result = new HttpProxy().requestReturnContent(nvps, UrlHold.ROOT_URL + "/feedback/add.view");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure becomes "-1".
			result = "-1";
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// No body or a reply that is not a number counts as a failure (0).
		long code = 0;
		// Trimming lets a reply such as " 1\n" read as 1, while "ok" leaves code at 0 and the
		// failure string from doInBackground reads as -1.
		try {
			if (result != null)
				code = Long.parseLong(result.trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Called exactly once per task, with 0, -1 or whatever number the server sent.
		activity.publishAskResult(code);
	}

	@Override
	protected void onPreExecute() {
		// No progress dialog is shown for this request.
		super.onPreExecute();
	}
}
