/*
 * Maps one comment JSON object onto a flat model, renaming server keys such as create_time,
 * object_id and user_name to shorter field names.
 */
package cn.ixritia.mmi.online.apk1590.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论实体类
 */
public class CommentModel extends BaseModel {
    public String content;//评论内容
    public String time;//评论时间
    public int id;//评论id
    public int objId;//对象id
    public String objName;//对象名字
    public int siteId;//哪个网站的
    public int type;//评论的是文章、图片、产品
    public int userId;//用户id
    public String userName;//用户名


    /**
     * Any missing key or value of the wrong type is printed and turns the whole result into null,
     * so callers must check for null rather than catch an exception.
     */
    public static CommentModel jsonToModel(JSONObject json) {
        try {
            CommentModel model = new CommentModel();
            model.content = json.getString("content");
            model.time = json.getString("create_time");
            model.id = json.getInt("id");
            model.objId = json.getInt("object_id");
            model.objName = json.getString("object_name");
            model.siteId = json.getInt("site_id");
            model.type = json.getInt("type");
            model.userId = json.getInt("user_id");
            model.userName = json.getString("user_name");
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
