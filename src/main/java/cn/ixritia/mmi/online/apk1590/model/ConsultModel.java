/*
 * Maps one online-consultation JSON object, a user's question with its answer and times, onto a
 * flat model whose field names shorten the server keys.
 */
package cn.ixritia.mmi.online.apk1590.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线咨询实体类
 */
public class ConsultModel extends BaseModel {
    public int id;//id
    public int objId;//对象id，对应产品id或文章id
    public String objName;//对象名称
    public int siteId;//哪个网站的
    public int type;//0表示文章留言，1表示产品留言
    public int userId;//那个用户留言的
    public String userName;//用户名
    public String question;//提问内容
    public String questionTime;//提问时间
    public String answer;//回答
    public String answerTime;//回复时间

    /**
     * All eleven keys are required, including answer and answer_time; if any is missing or an int
     * field holds non-numeric text, the error is printed and null is returned.
     */
    public static ConsultModel jsonToModel(JSONObject json) {
        try {
            ConsultModel model = new ConsultModel();
            model.id = json.getInt("id");
            model.objId = json.getInt("object_id");
            model.objName = json.getString("object_name");
            model.siteId = json.getInt("site_id");
            model.type = json.getInt("type");
            model.userId = json.getInt("user_id");
            model.userName = json.getString("user_name");
            model.question = json.getString("question");
            model.questionTime = json.getString("question_time");
            model.answer = json.getString("answer");
            model.answerTime = json.getString("answer_time");
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
