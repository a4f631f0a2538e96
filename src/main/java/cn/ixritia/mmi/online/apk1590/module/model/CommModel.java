/*
 * Parses a user comment from JSON into its id, author name, text and creation time.
 */
package cn.ixritia.mmi.online.apk1590.module.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CommModel {
    public long id;
    public String from;
    public String time;
    public String content;
    
    /**
     * jsonToModel never sets child, so a parsed comment has child set to null.
     */
    public CommModel child;
    
    public static CommModel jsonToModel(JSONObject json) throws JSONException {
        CommModel model = new CommModel();
        model.id = json.getLong("id");
        model.from = json.getString("user_name");
        model.content = json.getString("content");
        model.time = json.getString("create_time");
        
        return model;
    }
}
