/*
 * Holds the full detail of a goods item parsed from JSON, including its attribute options and
 * detail image URLs. fillValue copies the display fields into a GoodsModel. Parcelling carries
 * only id, attr, imgs, limit and isOver, so the other fields come back as null or zero after a
 * round trip.
 */
package cn.ixritia.mmi.online.apk1590.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetialModel implements Parcelable {

	public long id;
	public List<OrderInfoModel> attr;
	public String[] imgs;
	public String name;
	public String oldPrice;
	public String price;
	public String startTime;
	public String endTime;
	public String desc;
	public int limit;
	public int type;
	public int type_id;
	public int isOver;

	public static DetialModel jsonToModel(JSONObject json) throws JSONException {
		DetialModel model = new DetialModel();
		model.id = json.getLong("id");

		// Both the "atts" and "detailimgs" arrays are required; if either one is missing,
		// getJSONArray throws and the whole parse fails.
		JSONArray array = json.getJSONArray("atts");
		model.attr = new ArrayList<OrderInfoModel>();
		for (int i = 0; i < array.length(); i++) {
			OrderInfoModel tmp = OrderInfoModel.jsonToModel(array
					.getJSONObject(i));
			// Entries for which OrderInfoModel.jsonToModel returns null are dropped, so attr may
			// be shorter than the JSON array.
			if (tmp != null)
				model.attr.add(tmp);
		}

		array = json.getJSONArray("detailimgs");
		model.imgs = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			model.imgs[i] = array.getString(i);
		}

		model.name = json.getString("name");
		model.oldPrice = json.getString("old_price");
		model.price = json.getString("price");
		model.startTime = json.getString("start_time");
		model.endTime = json.getString("end_time");
		model.desc = json.getString("description");
		model.limit = json.getInt("limit");
		model.type = json.getInt("type");
		// type_id is not read here and stays 0.
		model.isOver = json.getInt("isOver");

		return model;
	}

	/**
	 * Copies the display fields, but not id or limit. detailImg is set only from the first image,
	 * and an empty imgs array leaves the existing detailImg unchanged.
	 */
	public void fillValue(GoodsModel outModel) {
		outModel.name = name;
		outModel.oldPrice = oldPrice;
		outModel.price = price;
		outModel.startTime = startTime;
		outModel.endTime = endTime;
		outModel.desc = desc;
		outModel.type = type;
		outModel.isOver = isOver;

		if (imgs.length > 0)
			outModel.detailImg = imgs[0];
	}

	public static final Creator<DetialModel> CREATOR = new Creator<DetialModel>() {

		@Override
		public DetialModel createFromParcel(Parcel source) {
			DetialModel model = new DetialModel();
			model.id = source.readLong();
			// The OrderInfoModel class loader is passed so that the list elements written by
			// writeList can be rebuilt.
			model.attr = source.readArrayList(OrderInfoModel.class
					.getClassLoader());
			model.imgs = createStringArray(source);

			model.limit = source.readInt();
			model.isOver = source.readInt();

			return model;
		}

		// Reads the layout that writeStringArray produces: a length followed by that many strings.
		// A negative length stands for a null array and gives null here.
		public final String[] createStringArray(Parcel src) {
			int length = src.readInt();
			if (length >= 0) {
				String[] array = new String[length];
				for (int i = 0; i < length; i++) {
					array[i] = src.readString();
				}
				return array;
			} else {
				return null;
			}
		}

		@Override
		public DetialModel[] newArray(int size) {
			return new DetialModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel exactly: id, attr, imgs, limit, isOver.
		dest.writeLong(id);
		dest.writeList(attr);
		dest.writeStringArray(imgs);
		dest.writeInt(limit);
		dest.writeInt(isOver);
	}

}
