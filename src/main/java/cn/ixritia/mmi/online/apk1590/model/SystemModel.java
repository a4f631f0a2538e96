/*
 * Parses the app's settings JSON into permission flags, a buy type, a fee and an image URL prefix;
 * jsonToModel does not fill searchItems or storeItems.
 */
package cn.ixritia.mmi.online.apk1590.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemModel {
	public boolean canComment=true;
	public boolean canAsk=true;
	public boolean canBuy=true;
	public int buyType=0;
	public float trafficPay;
	public String img_pre;
	public String[] searchItems;
	public String[] storeItems;
	

	public static SystemModel jsonToModel(JSONObject json)throws JSONException {
		SystemModel model=new SystemModel();
		int ifcomment=json.getInt("ifcomment");
		int ifconsult=json.getInt("ifconsult");
		int ifbuy=json.getInt("ifbuy");
		// A flag of 0 enables the matching action; any other value, such as 1, disables it.
		model.canComment=ifcomment==0;
		model.canAsk=ifconsult==0;
		model.canBuy=ifbuy==0;
		model.buyType=json.getInt("buytype");
		double fee=json.getDouble("fee");
		model.trafficPay=(float)fee;
		model.img_pre=json.getString("preurl");
		return model;
	}
}
