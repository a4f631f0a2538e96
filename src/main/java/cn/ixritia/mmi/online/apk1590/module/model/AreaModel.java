/*
 * Builds an area record from a JSON object; a missing id, code or name key throws JSONException,
 * and no model is returned.
 */
package cn.ixritia.mmi.online.apk1590.module.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区model
 */
public class AreaModel {
    public int id; // ID
    public String code; // 地区代码
    public String name; // 地区名称

    /**
     * json转model
     */
    public static AreaModel jsonToModel(JSONObject json) throws JSONException {
        AreaModel model = new AreaModel();
        model.id = json.getInt("id");
        model.code = json.getString("code");
        model.name = json.getString("name");

        return model;
    }
}
