/*
 * Holds one vote option parsed from JSON and carries it through Android parcels. jsonToModel
 * builds it from a JSON object, while writeToParcel and the private Parcel constructor share one
 * field order.
 */
package cn.ixritia.mmi.online.apk1590.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteItemModel extends BaseModel implements Parcelable{

	public int id;
	public int vote_id;
	public String value;
	public String selectnum;
	public VoteItemModel() {
	}

	/**
	 * Leaves vote_id at 0, since this constructor takes no value for it.
	 */
	public VoteItemModel(final int id, final String value, final String selectnum)
	{
		this.id = id;
		this.value = value;
		this.selectnum = selectnum;
	}


	/**
	 * Reads back the fields in the order writeToParcel writes them.
	 */
	private VoteItemModel(final Parcel in)
	{
		this.id = in.readInt();
		this.selectnum = in.readString();
		this.vote_id = in.readInt();
		this.value = in.readString();
	}

	/**
	 * Returns null instead of throwing when any of the four keys is missing or mistyped, after
	 * printing the stack trace, so callers must check for null.
	 */
	public static VoteItemModel jsonToModel(final JSONObject json)
	{
		VoteItemModel item = null;
		try
		{
			item = new VoteItemModel();
			item.id = json.getInt("id");
			item.vote_id = json.getInt("vote_id");
			item.selectnum = json.getString("selectnum");
			item.value = json.getString("value");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// The written order is id, selectnum, vote_id, value, which differs from the declaration
		// order.
		dest.writeInt(this.id);
		dest.writeString(selectnum);
		dest.writeInt(vote_id);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<VoteItemModel> CREATOR = new Creator<VoteItemModel>()
	{
		public VoteItemModel[] newArray(final int size)
		{
			return new VoteItemModel[size];
		}

		public VoteItemModel createFromParcel(final Parcel source)
		{
			return new VoteItemModel(source);
		}
	};

}
