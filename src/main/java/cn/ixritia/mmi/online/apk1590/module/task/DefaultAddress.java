/*
 * Looks up the user's address list by session id and stores the first entry marked is_default == 1
 * through PropertyManager. It makes a blocking network call, so callers must run it off the main
 * thread.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.AddressModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultAddress {
	/**
	 * 首先通过sessionId 去 查询 默认地址信息
	 * @param sessionId
	 */
	public void setDefault(String sessionId){
		String url = UrlHold.ROOT_URL+"/user/address.view?sessionid=" + sessionId;
		try {
			String json = new HttpProxy().httpPostContent(url);
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject readData = array.getJSONObject(i);
				AddressModel model = AddressModel.jsonToModel(readData);
				// Only the first default found is stored. If none is found or the request fails,
				// nothing is written and any earlier stored default remains.
				if(model.is_default==1){
					PropertyManager.getInstance().storeDefaultAddress(model);
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
