/*
 * Lists the branches of a coupon with name, address and phone, and makes the address and the phone
 * clickable. Tapping an address copies the branch into a ChainShopModel and opens MyMapActivity
 * with it; tapping the phone opens the dialer. Rows are recycled through a ViewHold tag, and
 * setData refreshes the list itself.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.model.ChainShopModel;
import cn.ixritia.mmi.online.apk1590.module.model.CouponBranchModel;
import cn.ixritia.mmi.online.apk1590.ui.activity.MyMapActivity;

import java.util.List;

public class CouponBranchAdapter extends BaseAdapter {

	private Context context;
	private List<CouponBranchModel> data;
	
	public CouponBranchAdapter(Context context, List<CouponBranchModel> data) {
		super();
		this.context = context;
		this.data = data;
	}


	/**
	 * ACTION_DIAL with a tel: URI opens the dialer with the number filled in; the user still has
	 * to place the call.
	 */
	private void call(String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		this.context.startActivity(intent);
	}
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	public List<CouponBranchModel> getData() {
		return data;
	}
	
	@Override
	public CouponBranchModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell branches apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.module_coupon_detial_branch_item_layout, null);
			holder = new ViewHold();
			
			holder.branchName = (TextView) convertView.findViewById(R.id.branch_name);
			holder.address = (TextView) convertView.findViewById(R.id.branch_address);
			holder.tel = (TextView) convertView.findViewById(R.id.branch_tel);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		final CouponBranchModel branch = getItem(position);
		holder.branchName.setText(branch.name);
		holder.address.setText(branch.address);
		// Listeners are set again on each bind and capture this position's branch, since a
		// recycled row would otherwise act on the item it showed before.
		holder.address.setOnClickListener(new View.OnClickListener() {
			CouponBranchModel model = branch;
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyMapActivity.class);
				ChainShopModel m = new ChainShopModel();
				m.address = model.address;
				m.name = model.name;
				// An empty or blank coordinate keeps 0.0, as ChainShopModel does.
				if (model.lat.trim().length() != 0)
					m.lat = Double.parseDouble(model.lat);
				// A lat or lng that is not blank and not a number makes parseDouble throw
				// NumberFormatException inside the click handler.
				if (model.lng.trim().length() != 0)
					m.lng = Double.parseDouble(model.lng);
				// The map screen receives the shop under the baseModel extra, together with a type
				// value of 1.
				intent.putExtra("type", 1);
				intent.putExtra("baseModel", m);
				context.startActivity(intent);
			}
		});
		holder.tel.setText(branch.tel);
		holder.tel.setOnClickListener(new View.OnClickListener() {
			CouponBranchModel model = branch;
			@Override
			public void onClick(View v) {
				call(model.tel);
			}
		});
		
		return convertView;
	}
	
	public void setData(List<CouponBranchModel> data) {
		this.data = data;
		// Notifies after swapping so the list redraws at once.
		notifyDataSetChanged();
	}
	
	class ViewHold {
		TextView branchName;
		TextView address;
		TextView tel;
	}

}
