/*
 * Fetches a page of product comments for a detail screen, building the query the same way as the
 * question list: obj_id, type, page and id come from the four parameters. Each array element
 * becomes a CommModel, and the list goes to commentDataResult.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.module.comm.BaseDetialActivity;
import cn.ixritia.mmi.online.apk1590.module.model.CommModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GoodsCommentTask extends AsyncTask<String, String, String> {

	List<CommModel> data;
	BaseDetialActivity activity;

	public GoodsCommentTask(BaseDetialActivity activity) {
		this.activity = activity;
	}

	protected String doInBackground(String... params) {
		try {
			HttpProxy proxy = new HttpProxy();
			String urlStr = UrlHold.ROOT_URL +"/comment/list.view?obj_id="+params[0]+
					"&type="+params[1]+"&page="+params[2]+"&id="+params[3];
			String result = proxy.httpPostContent(urlStr);
			if(result != null){
				JSONArray array = new JSONArray(result);
				// An empty array yields an empty list, while a null reply leaves data null.
				data = new ArrayList<CommModel>();
				for(int i=0;i<array.length();i++){
					data.add(CommModel.jsonToModel(array.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception discards the elements parsed so far, so the activity receives either a
			// complete list or null.
			data = null;
		}
		return null;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.commentDataResult(data);
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}


}
