/*
 * Adds a product to the user's favourites from a detail screen. The first parameter is the type
 * and the second the object id. The numeric reply is passed to storeResult, and the activity's
 * progress is dismissed after that.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.comm.BaseDetialActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

public class GoodsStoreTask extends AsyncTask<String, String, String> {

	BaseDetialActivity activity;

	public GoodsStoreTask(BaseDetialActivity activity) {
		this.activity = activity;
	}

	protected String doInBackground(String... params) {
		// A caught exception leaves "0", which storeResult receives as 0.
		String result = "0";
		try {
			HttpProxy proxy = new HttpProxy();
			String sessionId = PropertyManager.getInstance(activity).getSessionID();
			String urlStr = UrlHold.ROOT_URL +"/collect/add.view?sessionid="+sessionId+"&type="+params[0]+"&obj_id="+params[1];
			result = proxy.httpPostContent(urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result!=null){
			activity.storeResult(Long.parseLong(result.trim()));
		}
		activity.dismiss();
	}

	protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgress("添加收藏中...");
	}

}
