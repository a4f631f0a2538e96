/*
 * Fetches one page of the user's favourites of a given type and passes the outcome to
 * MyFavouritesActivity. doInBackground puts params[0] as type and params[1] as page into the URL
 * beside the session id, and parses a JSON array reply into StoreModel objects. onPostExecute
 * closes the activity's progress dialog and calls storeResult with 1 and the list, -1, or 0.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.StoreModel;
import cn.ixritia.mmi.online.apk1590.ui.activity.MyFavouritesActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyFavouritesTask extends AsyncTask<String, String, String> {

	private List<StoreModel> data;

	private MyFavouritesActivity activity;

	private int status = -2;

	public MyFavouritesTask(MyFavouritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public String doInBackground(String... params) {
		String url = UrlHold.ROOT_URL + "/collect/info.view?sessionid=" + PropertyManager.getInstance().getSessionID() + "&type=" + params[0] + "&page=" + params[1];
		// Stays "0" if the request throws; if only the JSON parse fails, it keeps the raw reply
		// instead.
		String result = "0";
		try {
			HttpProxy proxy = new HttpProxy();
			result = proxy.httpPostContent(url);
			if (result == null || "".equals(result)) {
			} else {
				JSONArray jsonarrays = new JSONArray(result);
				// An empty array leaves data null, so "[]" is reported as 0, the same as a failed
				// request.
				if (jsonarrays.length() > 0) {
					data = new ArrayList<StoreModel>();
					for (int i = 0; i < jsonarrays.length(); i++) {
						StoreModel storeModel = StoreModel.jsonToModel(jsonarrays.getJSONObject(i));
						data.add(storeModel);
					}

				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public int getLoginStatus() {
		return status;
	}

	@Override
	public void onPostExecute(String result) {
		activity.dismiss();
		// The list wins over the raw text; a "-1" reply fails to parse as an array, leaves data
		// null and so lands in the -1 branch.
		if (data != null) {
			activity.storeResult(1, data);
		} else if (result != null && "-1".equals(result)) {
			activity.storeResult(-1, null);
		} else {
			activity.storeResult(0, null);
		}
	}

	@Override
	public void onPreExecute() {
		activity.showProgressDialog();
	}
}
