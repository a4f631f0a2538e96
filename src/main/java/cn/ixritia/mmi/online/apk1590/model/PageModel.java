/*
 * Describes one tab or page module of the app, with its name, icon, module URL, type ids and
 * display flags. It is built from a server JSON object with a caller-supplied position, stored in
 * and read from a database table through the column constants, and passed between components as a
 * Parcelable. The database-write and parcel paths carry the same nine values, and id is set only
 * when reading from a cursor.
 */
package cn.ixritia.mmi.online.apk1590.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PageModel implements Parcelable {
    /**
     * Column names used by both cursorToModel and getContentValues; index is stored as tab_index.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_INDEX = "tab_index";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_MODULEURL = "modulurl";
    public static final String COLUMN_MODULETYPE = "module_type";
    public static final String COLUMN_MODULETYPE_ID = "module_type_id";
    public static final String COLUMN_STYLEID = "style_id";
    public static final String COLUMN_IS_BIG_IMG = "is_big_img";
    public static final String COLUMN_MEMO = "memo";

    public int id;
    public String name;
    public int index;
    public String icon;
    public String moduleUrl;
    public int moduleType;
    public int moduleTypeId;
    public int styleId;
    /**
     * 预览大图 int ：0：不是 1：是
     */
    public int isBigImg;
    public String memo;

    /**
     * Reads every column by name, so the cursor must contain all ten, id included.
     */
    public static PageModel cursorToModel(Cursor c) {
        PageModel model = new PageModel();
        model.id = c.getInt(c.getColumnIndex(COLUMN_ID));
        model.index = c.getInt(c.getColumnIndex(COLUMN_INDEX));
        model.name = c.getString(c.getColumnIndex(COLUMN_NAME));
        model.icon = c.getString(c.getColumnIndex(COLUMN_ICON));
        model.moduleUrl = c.getString(c.getColumnIndex(COLUMN_MODULEURL));
        model.moduleType = c.getInt(c.getColumnIndex(COLUMN_MODULETYPE));
        model.moduleTypeId = c.getInt(c.getColumnIndex(COLUMN_MODULETYPE_ID));
        model.styleId = c.getInt(c.getColumnIndex(COLUMN_STYLEID));
        model.isBigImg = c.getInt(c.getColumnIndex(COLUMN_IS_BIG_IMG));
        model.memo = c.getString(c.getColumnIndex(COLUMN_MEMO));
        return model;
    }

    /**
     * Puts nine values keyed by the column constants; id is left out of the map.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_INDEX, index);
        cv.put(COLUMN_NAME, name);
        cv.put(COLUMN_ICON, icon);
        cv.put(COLUMN_MODULEURL, moduleUrl);
        cv.put(COLUMN_MODULETYPE, moduleType);
        cv.put(COLUMN_MODULETYPE_ID, moduleTypeId);
        cv.put(COLUMN_STYLEID, styleId);
        cv.put(COLUMN_IS_BIG_IMG, isBigImg);
        cv.put(COLUMN_MEMO, memo);
        return cv;
    }

    /**
     * index is not in the JSON; the caller passes the page's position. Any missing key,
     * non-integer module_type, module_type_id or ifbigicon, or unparsable style_id is printed and
     * turns the result into null.
     */
    public static PageModel jsonToModel(JSONObject json, int index) {
        try {
            PageModel model = new PageModel();
            model.index = index;
            model.name = json.getString("name");
            model.icon = json.getString("icon");
            // The JSON key url fills moduleUrl, stored under the column modulurl.
            model.moduleUrl = json.getString("url");
            model.moduleType = json.getInt("module_type");
            model.moduleTypeId = json.getInt("module_type_id");
            String styleIdStr = json.getString("style_id");
            // An empty style_id becomes -1; a blank or non-numeric one makes the result null.
            // Example: " 7 " becomes 7.
            model.styleId = (styleIdStr == null || "".equals(styleIdStr)) ? -1
                    : Integer.parseInt(styleIdStr.trim());
            // ifbigicon feeds isBigImg, whose documented values are 0 and 1.
            model.isBigImg = json.getInt("ifbigicon");
            model.memo = json.getString("memo");
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes index first and memo last; createFromParcel reads the same nine values in the same
     * order, and any change to one side must be made on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(moduleUrl);
        dest.writeInt(moduleType);
        dest.writeInt(moduleTypeId);
        dest.writeInt(styleId);
        dest.writeInt(isBigImg);
        dest.writeString(memo);
    }

    public static final Parcelable.Creator<PageModel> CREATOR = new Parcelable.Creator<PageModel>() {

        @Override
        public PageModel createFromParcel(Parcel source) {
            PageModel model = new PageModel();
            model.index = source.readInt();
            model.name = source.readString();
            model.icon = source.readString();
            model.moduleUrl = source.readString();
            model.moduleType = source.readInt();
            model.moduleTypeId = source.readInt();
            model.styleId = source.readInt();
            model.isBigImg = source.readInt();
            model.memo = source.readString();
            return model;
        }

        @Override
        public PageModel[] newArray(int size) {
            return new PageModel[size];
        }
    };
}
