/*
 * Represents one push notification in two forms: parsed from a server JSON object, and stored in
 * or read from the local notification table. The column constants are shared by getContentValues
 * for writes and cursorToModel for reads, so a row written by one comes back through the other
 * with the same six values.
 */
package cn.ixritia.mmi.online.apk1590.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送实体类
 *
 */
public class NotificationModel extends BaseModel {
    /**
     * These names must match the columns of the notification table that the database layer creates
     * and queries.
     */
    public static final String TABLE_NAME = "notification";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_MSG = "message";
    public static final String COLUMN_IMG_URL = "img_url";
    public static final String COLUMN_USER_NAME = "username";
    public static final String COLUMN_USER_ID = "userid";

    public int id; // 对应推送历史中的 连锁店 : notice_id， 手机版： id
    public int userId; // 对应推送历史中的 连锁店 : noticer_id， 手机版： user_id
    public String imgUrl;
    public String time;
    public String msg;
    public String userName;

    /**
     * Server keys differ from column names: create_time becomes time, message_img becomes imgUrl
     * and standard_user_name becomes userName; any missing key gives null.
     */
    public static NotificationModel jsonToModel(JSONObject json) {
        try {
            NotificationModel model = new NotificationModel();
            model.time = json.getString("create_time");
            model.id = json.getInt("id");
            model.msg = json.getString("message");
            model.imgUrl = json.getString("message_img");
            model.userName = json.getString("standard_user_name");
            model.userId = json.getInt("user_id");
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Includes id, so the stored row keeps the server's id, which Database_Notification later
     * sorts by.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_MSG, msg);
        values.put(COLUMN_IMG_URL, imgUrl);
        values.put(COLUMN_USER_NAME, userName);
        values.put(COLUMN_USER_ID, userId);
        return values;
    }

    /**
     * Looks each column up by name, so the cursor must include all six columns, as a query with
     * null columns does.
     */
    public static NotificationModel cursorToModel(Cursor c) {
        NotificationModel model = new NotificationModel();
        model.id = c.getInt(c.getColumnIndex(COLUMN_ID));
        model.time = c.getString(c.getColumnIndex(COLUMN_TIME));
        model.msg = c.getString(c.getColumnIndex(COLUMN_MSG));
        model.imgUrl = c.getString(c.getColumnIndex(COLUMN_IMG_URL));
        model.userName = c.getString(c.getColumnIndex(COLUMN_USER_NAME));
        model.userId = c.getInt(c.getColumnIndex(COLUMN_USER_ID));
        return model;
    }
}
