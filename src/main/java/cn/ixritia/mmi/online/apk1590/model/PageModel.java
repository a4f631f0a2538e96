package cn.ixritia.mmi.online.apk1590.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PageModel implements Parcelable {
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
     * Expects all ten columns in the cursor, id included; a missing one yields index -1 and the
     * read fails.
     */
    public static PageModel cursorToModle(Cursor c) {
        PageModel cpm = new PageModel();
        cpm.id = c.getInt(c.getColumnIndex(COLUMN_ID));
        cpm.index = c.getInt(c.getColumnIndex(COLUMN_INDEX));
        cpm.name = c.getString(c.getColumnIndex(COLUMN_NAME));
        cpm.icon = c.getString(c.getColumnIndex(COLUMN_ICON));
        cpm.moduleUrl = c.getString(c.getColumnIndex(COLUMN_MODULEURL));
        cpm.moduleType = c.getInt(c.getColumnIndex(COLUMN_MODULETYPE));
        cpm.moduleTypeId = c.getInt(c.getColumnIndex(COLUMN_MODULETYPE_ID));
        cpm.styleId = c.getInt(c.getColumnIndex(COLUMN_STYLEID));
        cpm.isBigImg = c.getInt(c.getColumnIndex(COLUMN_IS_BIG_IMG));
        cpm.memo = c.getString(c.getColumnIndex(COLUMN_MEMO));
        return cpm;
    }

    /**
     * id is left out so the database assigns it; a model saved and read back gets a new id.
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
     * index comes from the caller, the position in the source list, not from the JSON.
     */
    public static PageModel jsonToModel(JSONObject json, int index) {
        try {
            PageModel mode = new PageModel();
            mode.index = index;
            mode.name = json.getString("name");
            mode.icon = json.getString("icon");
            mode.moduleUrl = json.getString("url");
            mode.moduleType = json.getInt("module_type");
            mode.moduleTypeId = json.getInt("module_type_id");
            String styleIdStr = json.getString("style_id");
            // An empty style_id becomes -1; a blank or non-numeric one makes the result null.
            // Example: " 7 " becomes 7.
            mode.styleId = (styleIdStr == null || "".equals(styleIdStr)) ? -1
                    : Integer.parseInt(styleIdStr.trim());
            mode.isBigImg = json.getInt("ifbigicon");
            mode.memo = json.getString("memo");
            return mode;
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
            PageModel cpm = new PageModel();
            // Read order must mirror writeToParcel: index first, memo last.
            cpm.index = source.readInt();
            cpm.name = source.readString();
            cpm.icon = source.readString();
            cpm.moduleUrl = source.readString();
            cpm.moduleType = source.readInt();
            cpm.moduleTypeId = source.readInt();
            cpm.styleId = source.readInt();
            cpm.isBigImg = source.readInt();
            cpm.memo = source.readString();
            return cpm;
        }

        @Override
        public PageModel[] newArray(int size) {
            return new PageModel[size];
        }
    };
}
