/*
 * Describes the company behind the app, parsed from a server JSON object and passed between
 * Android components as a Parcelable. Parsing is all-or-nothing: any failure is logged and the
 * method returns null instead of throwing. The parcel layout is shared by writeToParcel and
 * createFromParcel and does not follow field declaration order, so both must change together.
 */
package cn.ixritia.mmi.online.apk1590.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业信息实体类
 */
public class CompanyInfoModel extends BaseModel implements Parcelable {
    public int id;
    public String style_id;//模板ID
    public String company_name;//公司名字
    public String description;//公司简介
    public String company_address;//公司地址
    public String email;//邮箱
    public String fax;//传真
    public String link_man;//联系人
    public String mobile;//手机
    public String telphone;//联系电话
    public String wapurl;//手机版网址
    public String weburl;//公司网址
    public String[] logos;//公司Logo图片地址
    public String logo;
    public String weiboUrl;//微博地址
    public double lat;//纬度
    public double lng;//经度

    /**
     * Reads the JSON key weibo into weiboUrl and the array logo into logos; the single logo field
     * is not set here.
     */
    public static CompanyInfoModel jsonToModel(JSONObject json) {
        try {
            CompanyInfoModel model = new CompanyInfoModel();
            model.id = json.getInt("id");
            model.style_id = json.getString("style_id");
            model.company_name = json.getString("company_name");
            model.description = json.getString("description");
            model.company_address = json.getString("company_address");
            model.email = json.getString("email");
            model.fax = json.getString("fax");
            model.link_man = json.getString("link_man");

            // logo must be a JSON array of strings, one entry per image. Example: ["a.png",
            // "b.png"] gives a two-element logos array; [] gives an empty array, not null.
            JSONArray array = json.getJSONArray("logo");
            model.logos = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                model.logos[i] = array.getString(i);
            }

            model.mobile = json.getString("mobile");
            model.telphone = json.getString("telphone");
            model.wapurl = json.getString("wapurl");
            model.weburl = json.getString("weburl");
            model.weiboUrl = json.getString("weibo");

            // Blank coordinates stay 0.0. Example: "30.27" parses to 30.27, while " " is trimmed
            // to empty and skipped.
            if (json.getString("lat").trim().length() != 0) {
                model.lat = json.getDouble("lat");
            }
            if (json.getString("lng").trim().length() != 0) {
                model.lng = json.getDouble("lng");
            }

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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(style_id);//模板ID
        dest.writeString(company_name);//公司名字
        dest.writeString(description);//公司简介
        dest.writeString(company_address);//公司地址
        dest.writeString(email);//邮箱
        dest.writeString(fax);//传真
        dest.writeString(link_man);//联系人
        dest.writeString(mobile);//手机
        dest.writeString(telphone);//联系电话
        dest.writeString(wapurl);//手机版网址
        dest.writeString(weburl);//公司网址
        // Doubles are written here, before the logo array and weibo address, and createFromParcel
        // reads them at the same point.
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        // writeStringArray stores the length followed by each string, which createStringArray
        // reads back into a new array.
        dest.writeStringArray(logos);//公司Logo图片地址
        dest.writeString(weiboUrl);//微博地址
    }

    public static final Parcelable.Creator<CompanyInfoModel> CREATOR = new Parcelable.Creator<CompanyInfoModel>() {
        @Override
        public CompanyInfoModel createFromParcel(Parcel source) {
            CompanyInfoModel model = new CompanyInfoModel();
            model.id = source.readInt();
            model.style_id = source.readString();//模板ID
            model.company_name = source.readString();//公司名字
            model.description = source.readString();//公司简介
            model.company_address = source.readString();//公司地址
            model.email = source.readString();//邮箱
            model.fax = source.readString();//传真
            model.link_man = source.readString();//联系人
            model.mobile = source.readString();//手机
            model.telphone = source.readString();//联系电话
            model.wapurl = source.readString();//手机版网址
            model.weburl = source.readString();//公司网址
            model.lat = source.readDouble();
            model.lng = source.readDouble();
            model.logos = source.createStringArray();//公司Logo图片地址
            model.weiboUrl = source.readString();//微博地址
            return model;
        }

        @Override
        public CompanyInfoModel[] newArray(int size) {
            return new CompanyInfoModel[size];
        }
    };
}
