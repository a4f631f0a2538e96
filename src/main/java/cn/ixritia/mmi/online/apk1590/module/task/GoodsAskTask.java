/*
 * Fetches a page of product questions from the feedback list for a detail screen. The four
 * parameters fill obj_id, type, page and id in the query string, in that order. Each element of
 * the returned JSON array becomes an AskModel, and onPostExecute passes the list to askDataResult.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.module.comm.BaseDetialActivity;
import cn.ixritia.mmi.online.apk1590.module.model.AskModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class GoodsAskTask extends AsyncTask<String, String, String>{

	BaseDetialActivity activity;
	List<AskModel> data;
	public GoodsAskTask(BaseDetialActivity activity) {
		this.activity = activity;
	}

	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String urlStr = UrlHold.ROOT_URL +"/feedback/list.view?obj_id="+params[0]+
					"&type="+params[1]+"&page="+params[2]+"&id="+params[3];
			String result = proxy.httpPostContent(urlStr);
			if(result != null){
				JSONArray array = new JSONArray(result);
				// The list is created before the loop, so an empty array yields an empty list and
				// a null reply yields null. A JSON error partway through leaves the elements
				// parsed so far in data, and that list is still passed on.
				data = new ArrayList<AskModel>();
				for(int i=0;i<array.length();i++){
					data.add(AskModel.jsonToModel(array.getJSONObject(i)));
				}
			}
		}catch (ClientProtocolException e) {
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
		activity.askDataResult(data);
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

}
