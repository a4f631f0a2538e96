/*
 * Logs a user in and records the session. The name and password are posted as form fields to the
 * login endpoint along with the site id. A reply that does not start with "-1" is read as JSON
 * holding the id, nickname and session id, which are stored; the default address is then set for
 * the new session. onPostExecute sets the app-wide login flag from the outcome.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, String, Boolean> {

	private ProgressDialog progress;
	/**
	 * When true, a successful login also saves the name and password through PropertyManager for
	 * automatic login.
	 */
	boolean isautoLogin = false;
	private Activity context;

	public LoginTask(Activity context,boolean isautoLogin) {
		this.context = context;
		this.isautoLogin = isautoLogin;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result = false;
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("name", params[0]));
			pairs.add(new BasicNameValuePair("pwd", params[1]));
			String httpResult = new HttpProxy().requestReturnContent(pairs, UrlHold.ROOT_URL + "/user/login.view?site_id=" + Contact.CID);
			if (httpResult != null) {
				// A reply starting with "-1" leaves result false. A reply lacking the id, nickname
				// or sessionid key throws, is caught, and also gives false.
				if (!httpResult.startsWith("-1")) {
					JSONObject jsonObj = new JSONObject(httpResult);
					long id = jsonObj.getLong("id");
					String nickName = jsonObj.getString("nickname");
					String sessionId = jsonObj.getString("sessionid");
					PropertyManager.getInstance(context).storeSessionID(sessionId, nickName, id);
					// Runs only after the session is stored and before the auto-login data is
					// saved. If it throws, the result is false even though the session has already
					// been stored.
					new DefaultAddress().setDefault(sessionId);
					if(isautoLogin){
						PropertyManager.getInstance(context).saveAutoLogin(true, params[0], params[1]);
					}
					result = true;
				} 
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progress != null)
			progress.dismiss();
		if (result) {
			AppContext.getInstance().setLogin(true);
		} else {
			AppContext.getInstance().setLogin(false);
		}
	}

	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(context);
		progress.setMessage(context.getResources().getString(R.string.login_in_progress));
		progress.show();
	}

}
