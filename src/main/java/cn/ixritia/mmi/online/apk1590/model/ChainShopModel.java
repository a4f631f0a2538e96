/*
 * Describes one chain shop, filled from a server JSON object by jsonToModel and passed between
 * Android components through Parcelable. The JSON path fixes the field names, and the parcel path
 * writes and reads the same twenty values in one shared order. The parser treats only the
 * coordinates as optional in content, though their keys must still be present.
 */
package cn.ixritia.mmi.online.apk1590.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连锁店实体类
 */
public class ChainShopModel extends BaseModel implements Parcelable {

    public int id;//连锁店id
    public int area_id;//区域id
    public String name;//店名
    public String simple_name;//店名简写
    public String address;//地址
    public String description;//简介
    public String list_img;//连锁店列表图
    public String phone;//电话
    public String img1;//连锁店详情图
    public String img2;
    public String img3;
    public String img4;
    public String img5;
    public String img6;
    public String img7;
    public String img8;
    public String img9;
    public String img10;

    public double lat;//纬度
    public double lng;//经度

    /**
     * Every key, including all ten image keys, must exist; a missing key throws JSONException to
     * the caller rather than yielding a partial model.
     */
    public static ChainShopModel jsonToModel(JSONObject json)
            throws JSONException {
        ChainShopModel model = new ChainShopModel();
        model.id = json.getInt("id");
        model.area_id = json.getInt("area_id");
        model.name = json.getString("name");
        model.simple_name = json.getString("simple_name");
        model.address = json.getString("address");
        model.description = json.getString("description");
        model.list_img = json.getString("list_img");
        model.phone = json.getString("phone");
        model.img1 = json.getString("img1");
        model.img2 = json.getString("img2");
        model.img3 = json.getString("img3");
        model.img4 = json.getString("img4");
        model.img5 = json.getString("img5");
        model.img6 = json.getString("img6");
        model.img7 = json.getString("img7");
        model.img8 = json.getString("img8");
        model.img9 = json.getString("img9");
        model.img10 = json.getString("img10");

        // An empty or whitespace-only coordinate leaves the field at 0.0. Example: "31.23" gives
        // 31.23, "  " gives 0.0, and non-numeric text such as "abc" makes getDouble throw.
        if (json.getString("lat").trim().length() != 0) {
            model.lat = json.getDouble("lat");
        }
        if (json.getString("lng").trim().length() != 0) {
            model.lng = json.getDouble("lng");
        }

        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: two ints, sixteen strings, then the two doubles;
        // createFromParcel must read in the same sequence or every later value shifts.
        dest.writeInt(id);//连锁店id
        dest.writeInt(area_id);//区域id
        dest.writeString(name);//店名
        dest.writeString(simple_name);//店名简写
        dest.writeString(address);//地址
        dest.writeString(description);//简介
        dest.writeString(list_img);//连锁店列表图
        dest.writeString(phone);//电话
        dest.writeString(img1);//连锁店详情图
        dest.writeString(img2);
        dest.writeString(img3);
        dest.writeString(img4);
        dest.writeString(img5);
        dest.writeString(img6);
        dest.writeString(img7);
        dest.writeString(img8);
        dest.writeString(img9);
        dest.writeString(img10);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    /**
     * Rebuilds a model by reading the values in the order writeToParcel wrote them, including the
     * 0.0 left for coordinates that were blank in the JSON.
     */
    public final static Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ChainShopModel createFromParcel(Parcel source) {
            ChainShopModel model = new ChainShopModel();
            model.id = source.readInt();//连锁店id
            model.area_id = source.readInt();
            model.name = source.readString();//店名
            model.simple_name = source.readString();//店名简写
            model.address = source.readString();//地址
            model.description = source.readString();//简介
            model.list_img = source.readString();//连锁店列表图
            model.phone = source.readString();//电话
            model.img1 = source.readString();//连锁店详情图
            model.img2 = source.readString();
            model.img3 = source.readString();
            model.img4 = source.readString();
            model.img5 = source.readString();
            model.img6 = source.readString();
            model.img7 = source.readString();
            model.img8 = source.readString();
            model.img9 = source.readString();
            model.img10 = source.readString();
            model.lat = source.readDouble();
            model.lng = source.readDouble();

            return model;
        }

        @Override
        public ChainShopModel[] newArray(int size) {
            return new ChainShopModel[size];
        }
    };
}
