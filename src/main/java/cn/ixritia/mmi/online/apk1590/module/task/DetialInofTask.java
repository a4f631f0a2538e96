/*
 * Loads a product's detail record for the goods detail screen. The caller passes a path that is
 * appended to the root URL, and the JSON reply is turned into a DetialModel held in a field.
 * onPostExecute closes the activity's progress and passes that model to detialInfoResult. The
 * task's own String result is always null, so the parsed model travels through the field.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.DetialModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DetialInofTask extends AsyncTask<String, String, String> {

	Goods_Detial activity;
	
	private DetialModel info;

	public DetialInofTask(Goods_Detial activity) {
		this.activity = activity;
	}

	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String result = proxy.httpPostContent(UrlHold.ROOT_URL + params[0]);
			if (result != null) {
				JSONObject json = new JSONObject(result);
				// info stays null when the reply is null or a caught exception occurs, so
				// detialInfoResult must accept null.
				info = DetialModel.jsonToModel(json);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.dismiss();
		activity.detialInfoResult(info);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgress("正在加载商品信息...");
	}

}
