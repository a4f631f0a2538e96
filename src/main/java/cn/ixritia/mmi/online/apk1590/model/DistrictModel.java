/*
 * Region entry parsed from JSON and passed between activities as a Parcelable; the child region
 * list stays an unparsed string.
 */
package cn.ixritia.mmi.online.apk1590.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区实体(省、市)，districts为下一级地区的JSON数组字符串
 */
public class DistrictModel implements Parcelable {

	public String name;
	public String districts;

	public static DistrictModel jsonToModel(JSONObject json) throws JSONException {
		DistrictModel model = new DistrictModel();
		// Required: a missing name throws JSONException to the caller, while districts is
		// optional.
		model.name = json.getString("name");
		model.districts = json.optString("districts");
		return model;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in CREATOR.createFromParcel: name first, then
		// districts.
		dest.writeString(name);
		dest.writeString(districts);
	}

	public static final Parcelable.Creator<DistrictModel> CREATOR = new Parcelable.Creator<DistrictModel>() {

		@Override
		public DistrictModel createFromParcel(Parcel source) {
			DistrictModel model = new DistrictModel();
			model.name = source.readString();
			model.districts = source.readString();
			return model;
		}

		@Override
		public DistrictModel[] newArray(int size) {
			return new DistrictModel[size];
		}
	};
}
