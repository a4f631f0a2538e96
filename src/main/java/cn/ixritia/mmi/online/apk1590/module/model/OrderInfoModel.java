/*
 * Attribute tree for ordering, parsed recursively from JSON and sent between activities as a
 * Parcelable, with nested children written as a list.
 */
package cn.ixritia.mmi.online.apk1590.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品属性: 属性组(如颜色)的 infos 是它的可选值(如红、蓝), 可选值的 infos 为空
 */
public class OrderInfoModel implements Parcelable {

	public long id;
	public String name;
	public List<OrderInfoModel> infos;

	/**
	 * json转model, 缺少 id 或 name 时返回 null
	 */
	public static OrderInfoModel jsonToModel(JSONObject json) {
		OrderInfoModel model = new OrderInfoModel();
		// Created before parsing, so a parsed model always has a non-null, possibly empty, infos
		// list.
		model.infos = new ArrayList<OrderInfoModel>();
		try {
			model.id = json.getLong("id");
			model.name = json.getString("name");
			JSONArray array = json.optJSONArray("infos");
			// A missing infos array simply leaves the list empty.
			for (int i = 0; array != null && i < array.length(); i++) {
				OrderInfoModel tmp = jsonToModel(array.getJSONObject(i));
				// A child lacking id or name is skipped instead of failing its parent.
				if (tmp != null)
					model.infos.add(tmp);
			}
		} catch (JSONException e) {
			return null;
		}
		return model;
	}

	public static final Creator<OrderInfoModel> CREATOR = new Creator<OrderInfoModel>() {

		@Override
		public OrderInfoModel createFromParcel(Parcel source) {
			OrderInfoModel model = new OrderInfoModel();
			model.id = source.readLong();
			model.name = source.readString();
			// The class loader lets the nested list be rebuilt as OrderInfoModel objects; reads
			// follow the write order id, name, infos.
			model.infos = source.readArrayList(OrderInfoModel.class.getClassLoader());
			return model;
		}

		@Override
		public OrderInfoModel[] newArray(int size) {
			return new OrderInfoModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeList(infos);
	}
}
