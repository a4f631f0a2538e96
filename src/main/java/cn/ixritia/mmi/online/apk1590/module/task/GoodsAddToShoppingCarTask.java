/*
 * Adds a product to the shopping cart and shows the outcome as a toast. The task creates and shows
 * its own ProgressDialog before the request, then posts the session id, object id, name, quantity,
 * attribute and attribute name as form fields. Afterwards it closes the dialog and maps the
 * numeric reply to a message. The from flag decides whether the activity closes after a success.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodsAddToShoppingCarTask extends AsyncTask<String, String, String> {
	
	Activity activity;
	ProgressDialog progress;
	
	/**
	 * When 1, the calling activity is finished after a successful add; any other value leaves it
	 * open.
	 */
	int from = 0;

	public GoodsAddToShoppingCarTask(Activity activity, int from) {
		this.activity  =activity;
		this.from = from;
	}
	
	/**
	 * -1 means the user is not logged in, so besides showing the message the app's login flag is
	 * cleared. 0 means the add failed. Any other value counts as success: a reply of 5, for
	 * example, shows the success toast and, with from equal to 1, finishes the activity. The early
	 * return stops that branch from showing a second toast.
	 */
	public void addToShoppingCarResult(long result) {
		String tip = "";
		if (result == -1) {
			tip = activity.getResources().getString(
					R.string.order_page_login_tip);
			AppContext.getInstance().setLogin(false);
		} else if (result == 0) {
			tip = activity.getResources().getString(
					R.string.order_page_add_to_shoppingcar_error);
		} else {
			tip = activity.getResources().getString(
					R.string.order_page_add_to_shoppingcar_success);
			Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
			if(from == 1){
				activity.finish();
			}
			return;
		}
		Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
	}

	@Override
	protected String doInBackground(String... params) {
		// A caught exception leaves "0", which addToShoppingCarResult turns into the error
		// message.
		String result = "0";
		try {
			HttpProxy proxy = new HttpProxy();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			String sessionId = PropertyManager.getInstance().getSessionID();
			pairs.add(new BasicNameValuePair("sessionid", sessionId));
			pairs.add(new BasicNameValuePair("obj_id",params[0]));
			// The name and attribute name are URL-encoded as UTF-8, while the other fields are
			// passed as given. params must hold at least five entries in this order: object id,
			// name, quantity, attribute, attribute name.
			pairs.add(new BasicNameValuePair("name",URLEncoder.encode(params[1], "utf-8")));
			pairs.add(new BasicNameValuePair("num",params[2]));
			pairs.add(new BasicNameValuePair("att",params[3]));
			pairs.add(new BasicNameValuePair("att_name",URLEncoder.encode(params[4], "utf-8")));
			result = proxy.requestReturnContent(pairs, UrlHold.ROOT_URL +"/cart/create.view");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(progress!=null){
			progress.dismiss();
		}
		if(result!=null){
			addToShoppingCarResult(Long.parseLong(result.trim()));
		}
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		progress = new ProgressDialog(activity);
		progress.setMessage("正在添加到购物车...");
		progress.show();
	}

}
