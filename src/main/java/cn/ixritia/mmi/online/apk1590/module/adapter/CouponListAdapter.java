/*
 * Shows coupon goods as list rows with an icon, name, description, end date and flags for price
 * and expiry. The constructor builds an ImageLoader from the image prefix and the list image save
 * path. getView asks it for each icon and falls back to a loading image when no bitmap is ready.
 * Every bound field is set on each call, including those that are reset, because rows are recycled
 * through a ViewHold tag.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsModel> data;
	
	ImageLoader imgLoader;
	public CouponListAdapter(Context context, List<GoodsModel> data) {
		super();
		this.context = context;
		this.data = data;
		
		String imagePre = PropertyManager.getInstance().getImagePre();
		imgLoader = new ImageLoader(imagePre, Contact.getListImgSavePath());
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	public List<GoodsModel> getData() {
		return data;
	}

	@Override
	public GoodsModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.module_type_01_coupon_list_item_layout, null);
			holder = new ViewHold();
			holder.iconBgLayout = (LinearLayout) convertView.findViewById(R.id.item_icon_bg_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.endTimeIcon = (ImageView) convertView.findViewById(R.id.end_time_icon);
			holder.tipIcon = (ImageView) convertView.findViewById(R.id.tip_icon);
			holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
			holder.desc = (TextView) convertView.findViewById(R.id.item_desc);
			holder.timeTip = (TextView) convertView.findViewById(R.id.timp_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		// Reapplied on every bind so a recycled row always keeps the icon frame.
		holder.iconBgLayout.setBackgroundResource(R.drawable.module_obj_list_item_icon_bg);
		
		GoodsModel item = getItem(position);
		
		// The price icon shows for type >= 1 and is cleared otherwise, as rows are recycled.
		if(item.type>=1){
			holder.tipIcon.setBackgroundResource(R.drawable.coupon_price);
		} else {
			holder.tipIcon.setBackgroundResource(0);
		}
		// The adapter itself is passed to the loader along with the icon path; a null result means
		// no bitmap is ready yet, so the loading drawable stands in.
		Bitmap bitmap = imgLoader.loadImage(item.icon, this);
		if(bitmap!=null) {
			holder.icon.setImageBitmap(bitmap);
		} else {
			holder.icon.setImageResource(R.drawable.loading);
		}
		holder.itemText.setText(item.name);
		
		holder.desc.setText(item.desc);
		
		// Only the text before the first space of the trimmed end time is kept, so a value like "D
		// T" shows as "D"; endTime must not be null.
		holder.timeTip.setText("截止日期:"+item.endTime.trim().split(" ")[0]);
		
		// An isOver of 0 hides the expiry icon; any other value shows it.
		if(item.isOver == 0){
			holder.endTimeIcon.setVisibility(View.GONE);
		} else {
			holder.endTimeIcon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public void setData(List<GoodsModel> data) {
		this.data = data;
		// Notifies after swapping so the list redraws.
		notifyDataSetChanged();
	}
	
	class ViewHold {
		LinearLayout iconBgLayout;
		ImageView icon;
		ImageView endTimeIcon;
		ImageView tipIcon;
		TextView itemText;
		TextView desc;
		TextView timeTip;
	}
}
