/*
 * Holds one address record that can be built from a server JSON object or carried between Android
 * components as a Parcelable. Parsing has a side effect: an address flagged as default is also
 * handed to the PropertyManager singleton, while rebuilding from a parcel does not do this.
 */
package cn.ixritia.mmi.online.apk1590.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ixritia.mmi.online.apk1590.app.PropertyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressModel implements Parcelable{

	public int id;
	public int is_default;
	public int user_id;
	public String address;
	public String area;
	public String linker;
	public String phone;
	public String postcode;

	/**
	 * Every key is required; a missing key or an uncastable value throws JSONException before any
	 * default address is stored, since the check comes after all reads. Only is_default equal to 1
	 * counts; 0 or 2 does not.
	 */
	public static AddressModel jsonToModel(JSONObject json)
			throws JSONException {
		AddressModel address = new AddressModel();
		address.id = json.getInt("id");
		address.is_default = json.getInt("is_default");
		address.user_id = json.getInt("user_id");
		address.address = json.getString("address");
		address.area = json.getString("area");
		address.linker = json.getString("linker");
		address.phone = json.getString("phone");
		address.postcode = json.getString("postcode");
		if (address.is_default == 1){
			PropertyManager manager = PropertyManager.getInstance();
			manager.storeDefaultAddress(address);
		}
		return address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes three ints then five strings; createFromParcel reads them back in this exact
		// order, so adding a field means changing both.
		dest.writeInt(id);
		dest.writeInt(is_default);
		dest.writeInt(user_id);
		dest.writeString(address);
		dest.writeString(area);
		dest.writeString(linker);
		dest.writeString(phone);
		dest.writeString(postcode);
	}
	public static final Parcelable.Creator<AddressModel> CREATOR = new Parcelable.Creator<AddressModel>() {

		@Override
		public AddressModel createFromParcel(Parcel source) {
			AddressModel address = new AddressModel();
			address.id = source.readInt();
			address.is_default = source.readInt();
			address.user_id = source.readInt();
			address.address = source.readString();
			address.area = source.readString();
			address.linker = source.readString();
			address.phone = source.readString();
			address.postcode = source.readString();
			return address;
		}

		@Override
		public AddressModel[] newArray(int size) {
			return new AddressModel[size];
		}

	};
}
