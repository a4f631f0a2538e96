/*
 * Parses a shop branch from JSON into its name, address and phone number, plus coordinates kept as
 * strings.
 */
package cn.ixritia.mmi.online.apk1590.module.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponBranchModel {
	public long id;
	public String name;
	public String address;
	public String tel;
	public String lat;
	public String lng;

	public static CouponBranchModel jsonToModel(JSONObject json) throws JSONException {
		CouponBranchModel model = new CouponBranchModel();
		model.id = json.getLong("id");
		model.name = json.getString("name");
		model.address = json.getString("address");
		// The JSON key is "phone", but the value is stored in tel.
		model.tel = json.getString("phone");
		model.lat = json.getString("lat");
		model.lng = json.getString("lng");
		
		return model;
	}
}
