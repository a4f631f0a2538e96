/*
 * Parses one scrolling-banner entry from JSON into its id, name and url; a missing key throws
 * JSONException.
 */
package cn.ixritia.mmi.online.apk1590.module.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品滚动图model
 */
public class TabGaleryModel {
	public long id;
	public String name;
	public String url;

	/**
	 * json转Model
	 */
	public static TabGaleryModel jsonToModel(JSONObject json) throws JSONException {
		TabGaleryModel model = new TabGaleryModel();

		model.id = json.getLong("id");
		model.name = json.getString("name");
		model.url = json.getString("url");

		return model;
	}
}
