/*
 * Loads the signed-in user's saved addresses on a background thread and keeps them as AddressModel
 * objects inside the task. onPreExecute shows a progress dialog on the activity. doInBackground
 * posts to the address endpoint and returns a status string: "1" parsed, "-1" session rejected,
 * "-2" empty, "0" error. onPostExecute closes the dialog and, on "-1", opens the login dialog and
 * clears the login flag. Callers read the list through getData once the task has finished.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.AddressModel;
import cn.ixritia.mmi.online.apk1590.ui.dialog.LoginDialogFull;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class MyAddressTask extends AsyncTask<String, Void, String> {

	public MyAddressTask(BaseActivityFull activity) {
		this.activity = activity;
	}

	private List<AddressModel> data;
	private ProgressDialog progress;
	private BaseActivityFull activity;

	@Override
	public String doInBackground(String... params) {
		// The session id travels in the query string, so the request carries no form body.
		String url = UrlHold.ROOT_URL + "/user/address.view?sessionid=" + PropertyManager.getInstance().getSessionID();
		try {
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(url);
			// The two markers are checked before parsing, so a "-1" or "[null]" reply never
			// reaches JSONArray and data stays null for both.
			if (result.startsWith("-1")) {
				return "-1";
			} else if (result.startsWith("[null]")) {
				return "-2";
			}
			JSONArray jsonarrays = new JSONArray(result);
			// The list is created only after the reply parses as an array, so for example a bad
			// element at index 3 leaves items 0 to 2 in it while the task still returns "0".
			if (data == null) {
				data = new ArrayList<AddressModel>();
			}
			for (int i = 0; i < jsonarrays.length(); i++) {
				AddressModel addressModel = AddressModel.jsonToModel(jsonarrays.getJSONObject(i));
				data.add(addressModel);
			}
			return "1";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when one of the three caught exceptions ends the request or the parse.
		return "0";
	}

	/**
	 * Holds null unless the reply parsed as a JSON array; read it after onPostExecute, not while
	 * the task runs.
	 */
	public List<AddressModel> getData() {
		return data;
	}

	@Override
	public void onPostExecute(String result) {
		if (progress != null) {
			progress.dismiss();
		}
		// The "-2" and "1" results need no dialog here; the caller picks them up through getData.
		if (result.equals("-1")) {
			new LoginDialogFull(this.activity, R.style.DialogTheme).show();
			AppContext.getInstance().setLogin(false);
		} else if (result.equals("0")) {

		}
	}

	@Override
	public void onPreExecute() {
		progress = new ProgressDialog(activity);
		progress.setMessage(activity.getResources().getString(R.string.base_activity_progress_message));
		progress.show();
	}
}
