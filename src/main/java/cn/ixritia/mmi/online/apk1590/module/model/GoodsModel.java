/*
 * Models one goods or coupon entry. jsonToModel reads a goods list item, and jsonToModelCoupon
 * reads a coupon. Each parser leaves the fields it does not read at their defaults. The Parcelable
 * methods write and read all fourteen fields in the same fixed order, so the object can be passed
 * in an Intent.
 */
package cn.ixritia.mmi.online.apk1590.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ixritia.mmi.online.framework.net.UrlHold;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsModel implements Parcelable {

    public long id;
    public String icon;
    public int type;
    public String name;
    public String desc;
    public String oldPrice;
    public String price;
    
    public String startTime;
    public String endTime;
    
    public int isGallery;
    public int limit;
    public String url;
    
    public String detailImg;
    public int isOver;

    /**
     * This parser does not set startTime, detailImg or isOver.
     */
    public static GoodsModel jsonToModel(JSONObject json) throws JSONException {
        GoodsModel model = new GoodsModel();
        model.id = json.getLong("id");
        model.icon = json.getString("list_img");
        model.type = json.getInt("type");
        model.name = json.getString("name");
        model.desc = json.getString("description");
        model.oldPrice = json.getString("old_price");
        model.price = json.getString("price");
        model.endTime = json.getString("end_time");
        model.isGallery = json.getInt("ifbanner");
        model.limit = json.getInt("limit");

        // For a banner item (ifbanner equal to 1), icon is replaced by banner_url, so the banner
        // picture is shown instead of the list picture.
        if (model.isGallery == 1) {
            model.icon = json.getString("banner_url");
        }
        
        // The attribute URL is the UrlHold.GOODS_ATTR prefix with the id appended; for example, id
        // 42 adds "42" to the end.
        model.url = UrlHold.GOODS_ATTR + model.id;
        return model;
    }
    
    /**
	 * json转model
	 */
	public static GoodsModel jsonToModelCoupon(JSONObject json) throws JSONException {
		// type, prices, limit, isGallery and url are not read here, so they stay 0 or null.
		GoodsModel model = new GoodsModel();
		model.id = json.getLong("id");
		model.icon = json.getString("list_img");// 列表图
		model.name = json.getString("name");
		model.desc = json.getString("description");
		model.startTime = json.getString("start_time");
		model.endTime = json.getString("end_time");
		model.detailImg = json.getString("detail_img");// 活动详情图
		model.isOver = json.getInt("isOver");// 1-过期并且不可领，0-未过期或过期可领
		
		return model;
	}

    public static final Creator<GoodsModel> CREATOR = new Creator<GoodsModel>() {

        @Override
        public GoodsModel createFromParcel(Parcel source) {
            // The reads must follow writeToParcel's order field for field; if the order is changed
            // or a field is left out, every later value shifts.
            GoodsModel model = new GoodsModel();
            model.id = source.readLong();
            model.icon = source.readString();
            model.type = source.readInt();
            model.name = source.readString();
            model.desc = source.readString();
            model.oldPrice = source.readString();
            model.price = source.readString();
            model.startTime = source.readString();
            model.endTime = source.readString();
            model.isGallery = source.readInt();
            model.limit = source.readInt();
            model.url = source.readString();
            model.detailImg = source.readString();
            model.isOver = source.readInt();
            return model;
        }

        @Override
        public GoodsModel[] newArray(int size) {
            return new GoodsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the contract that createFromParcel depends on.
        dest.writeLong(id);
        dest.writeString(icon);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(oldPrice);
        dest.writeString(price);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(isGallery);
        dest.writeInt(limit);
        dest.writeString(url);
        dest.writeString(detailImg);
        dest.writeInt(isOver);
    }
}
