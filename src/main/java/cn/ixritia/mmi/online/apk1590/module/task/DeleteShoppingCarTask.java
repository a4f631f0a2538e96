/*
 * Removes one shopping-cart entry on the server and reports the numeric reply back to the cart
 * screen. onPreExecute shows the activity's progress dialog. doInBackground posts to the cart
 * delete endpoint with the stored session id and the entry's id. onPostExecute closes the dialog
 * and passes the parsed code, together with the same model, to deleteResult, so the activity knows
 * which entry the result belongs to.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk1590.ui.activity.ShoppingCartActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

public class DeleteShoppingCarTask extends AsyncTask<String, String, String> {

	ShoppingCartActivity activity;
	ShoppingCarModel model;
	ProgressDialog progress;

	public DeleteShoppingCarTask(ShoppingCartActivity activity, ShoppingCarModel model) {
		this.activity = activity;
		this.model = model;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Starts as "0", so when an exception is caught the value that reaches onPostExecute still
		// parses to the failure code.
		String result = "0";
		try {
			HttpProxy proxy = new HttpProxy();
			String sessionId = PropertyManager.getInstance().getSessionID();
			String urlStr = UrlHold.ROOT_URL + "/cart/del.view?sessionid=" + sessionId + "&id=" + model.id;
			result = proxy.httpPostContent(urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected void onPostExecute(String result){
		activity.dismiss();
		super.onPostExecute(result);
		// No body or a reply that is not a number counts as a failure (0).
		int code = 0;
		try {
			if (result != null)
				code = Integer.parseInt(result.trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		activity.deleteResult(code,model);
	}
	
	protected void onPreExecute(){
		super.onPreExecute();
		activity.showProgressDialog();
	}

}
