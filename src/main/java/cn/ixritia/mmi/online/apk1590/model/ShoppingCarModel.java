/*
 * Turns a cart entry from a JSON object into a ShoppingCarModel, building its nested product as a
 * GoodsModel, and carries both through Android parcels. jsonToModel reads the entry's fields and
 * hands its "product" object to jsonToGoodsModel. writeToParcel and CREATOR must keep the same
 * field order.
 */
package cn.ixritia.mmi.online.apk1590.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarModel implements Parcelable {

	public long id;
	public long user_id;
	public long object_id;
	public String name;
	public String createTime;
	public String atts_id;
	public String atts_name;
	public int count;

	public GoodsModel product;

	/**
	 * Any missing or mistyped key throws JSONException to the caller, so no partial model is
	 * returned. Several JSON keys differ from the field names: create_time, att_id, att_name and
	 * num fill createTime, atts_id, atts_name and count.
	 */
	public static ShoppingCarModel jsonToModel(JSONObject json)throws JSONException {
		ShoppingCarModel model=new ShoppingCarModel();
		model.id=json.getLong("id");
		model.user_id=json.getLong("user_id");
		model.object_id=json.getLong("object_id");
		model.name=json.getString("name");
		model.createTime=json.getString("create_time");
		model.atts_id=json.getString("att_id");
		model.atts_name=json.getString("att_name");
		model.count=json.getInt("num");
		model.product=jsonToGoodsModel(json.getJSONObject("product"));
		return model;
	}
	
	public static GoodsModel jsonToGoodsModel(JSONObject json)throws JSONException {
		GoodsModel model=new GoodsModel();
		model.id=json.getLong("id");
		model.icon=json.getString("list_img");
		model.detailImg=json.getString("detail_img1");
		model.type=json.getInt("type");
		model.name=json.getString("name");
		model.desc=json.getString("description");
		model.oldPrice=json.getString("old_price");
		model.price=json.getString("price");
		model.endTime=json.getString("end_time");
		model.isGallery=json.getInt("ifbanner");
		model.limit=json.getInt("limit");
		model.isOver=json.getInt("isOver");
		// The detail link is the GOODS_ATTR prefix with the id appended, so id 42 gives that
		// prefix followed by "42".
		model.url=UrlHold.GOODS_ATTR+model.id;
		return model;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(user_id);
		dest.writeLong(object_id);
		dest.writeString(name);
		dest.writeString(createTime);
		dest.writeString(atts_id);
		dest.writeString(atts_name);
		dest.writeInt(count);
		// The product is written as a nested parcelable after count, and createFromParcel reads it
		// last with GoodsModel's class loader.
		dest.writeParcelable(product, flags);
	}

	public static final Creator<ShoppingCarModel> CREATOR = new Creator<ShoppingCarModel>() {

		@Override
		public ShoppingCarModel[] newArray(int size) {
			return new ShoppingCarModel[size];
		}

		@Override
		public ShoppingCarModel createFromParcel(Parcel source) {
			ShoppingCarModel model = new ShoppingCarModel();
			model.id = source.readLong();
			model.user_id=source.readLong();
			model.object_id=source.readLong();
			model.name=source.readString();
			model.createTime=source.readString();
			model.atts_id=source.readString();
			model.atts_name=source.readString();
			model.count=source.readInt();
			model.product=(GoodsModel)source.readParcelable(GoodsModel.class.getClassLoader());
			return model;
		}
	};

}
