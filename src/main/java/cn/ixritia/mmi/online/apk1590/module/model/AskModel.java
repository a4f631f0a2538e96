/*
 * Parses a user question from JSON and attaches the reply, if there is one, as a nested AskModel.
 */
package cn.ixritia.mmi.online.apk1590.module.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AskModel {
    public long id;
    public String from;
    public String time;
    public String content;
    
    public AskModel answer;
    
    public static AskModel jsonToModel(JSONObject json) throws JSONException {
        AskModel model = new AskModel();
        model.id = json.getLong("id");
        model.from = json.getString("user_name");
        model.time = json.getString("question_time");
        model.content = json.getString("question");
        
        // Both keys must be present even for unanswered questions, or getString throws
        // JSONException.
        String askAnswer = json.getString("answer");
        String askTime = json.getString("answer_time");
        
        // An empty answer leaves answer null; otherwise the nested model carries only the answer
        // content and time.
        if (askAnswer != null && !"".equals(askAnswer)) {
            model.answer = new AskModel();
            model.answer.content = askAnswer;
            model.answer.time = askTime;
        }
        
        return model;
    }
}
