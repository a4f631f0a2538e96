/*
 * Holds one vote parsed from JSON and moves it between components through Android parcels.
 * jsonToModel fills it from a JSON object, while writeToParcel and CREATOR share one field order.
 */
package cn.ixritia.mmi.online.apk1590.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteModel extends BaseModel implements Parcelable {
	public String title;
	public int site_id;
	public int num;
	public int id;
	public int type;
	public String end_time;
	public String url;

	public VoteModel() {
	}

	/**
	 * If any of the seven keys is missing or mistyped, it prints the stack trace and returns null,
	 * never a half-filled model.
	 */
	public static VoteModel jsonToModel(final JSONObject json) {
		VoteModel item = null;
		try {
			item = new VoteModel();
			item.id = json.getInt("id");
			item.num = json.getInt("num");
			item.site_id = json.getInt("site_id");
			item.type = json.getInt("type");
			item.title = json.getString("title");
			item.end_time = json.getString("end_time");
			item.url = json.getString("url");
		} catch (final JSONException e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The written order is title, id, num, site_id, type, end_time, url; createFromParcel must
		// read in the same order or values shift into the wrong fields.
		dest.writeString(title);
		dest.writeInt(id);
		dest.writeInt(num);
		dest.writeInt(site_id);
		dest.writeInt(type);
		dest.writeString(end_time);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<VoteModel> CREATOR = new Creator<VoteModel>() {
		public VoteModel[] newArray(final int size) {
			return new VoteModel[size];
		}

		public VoteModel createFromParcel(final Parcel source) {
			VoteModel model = new VoteModel();
			model.title = source.readString();
			model.id = source.readInt();
			model.num = source.readInt();
			model.site_id = source.readInt();
			model.type = source.readInt();
			model.end_time = source.readString();
			model.url = source.readString();
			return model;
		}
	};
}
