/*
 * Binds a list of GoodsModel to the rows of a product list, showing each item's icon, name and
 * prices. getView reuses rows through a ViewHold stored as the view tag, loads the icon through
 * ImageLoader, then hands the row to setPriceText. setPriceText picks the layout by item.type.
 * Type 0 shows one plain price taken from oldPrice. Any other type shows a struck-through original
 * price, the current price, a coupon icon and an end date. clear and setData change the list and
 * notify the view, and getData returns the list field itself.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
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

/**
 * 列表式适配器
 */
public class ObjListAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsModel> data; 
	private ImageLoader imgLoader;
	 
	/**
	 * The image root comes from PropertyManager and the cache path from Contact; the list is kept
	 * by reference, so clear also empties the caller's list.
	 */
	public ObjListAdapter(Context context,List<GoodsModel> data){
		this.context = context;
		this.data = data;
		String root =  PropertyManager.getInstance().getImagePre();
		imgLoader = new ImageLoader(root,Contact.getListImgSavePath());
	}
	
	public void clear(){
		data.clear();
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return data.size();
	}

	

	public List<GoodsModel> getData() {
		return data;
	}

	public GoodsModel getItem(int position) {
		return data.get(position);
	}

	/**
	 * Always 0, so item ids do not tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold; 
		if(convertView == null){ 
			convertView = LayoutInflater.from(context).inflate(R.layout.module_type_01_obj_list_item_layout, null); 
			hold = new ViewHold();
			hold.iconBgLayout = (LinearLayout) convertView.findViewById(R.id.item_icon_bg_layout);
			hold.icon = (ImageView)convertView.findViewById(R.id.item_icon);
			hold.tipIcon = (ImageView)convertView.findViewById(R.id.tip_icon);
			hold.itemText = (TextView )convertView.findViewById(R.id.item_text);
			hold.firstPriceText = (TextView)convertView.findViewById(R.id.first_price_text);
			hold.firstPriceValue =  (TextView ) convertView.findViewById(R.id.first_price_value);
			hold.nowPriceText =  (TextView ) convertView.findViewById(R.id.now_price_text);
			hold.nowPriceValue = (TextView ) convertView.findViewById(R.id.now_price_value);
			hold.timeTip = (TextView )convertView.findViewById(R.id.timp_tip);  
			// The tag carries the holder so a recycled row skips every findViewById lookup.
			convertView.setTag(hold);
		}else{ 
			hold = (ViewHold)convertView.getTag();
		}  
		GoodsModel item =  getItem(position);  
		//设置图片
		Bitmap bm = imgLoader.loadImage(item.icon, this);
		// A null bitmap shows the loading drawable, so a recycled row never keeps the previous
		// item's picture.
		if(bm == null){
			hold.icon.setImageResource(R.drawable.loading);
		}else{
			hold.icon.setImageBitmap(bm);
		}
		setPriceText(hold,item); 
		return convertView;
	}
	
	public void setData(List<GoodsModel> data){
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Rows are recycled, so each branch sets the visibility of every optional view; otherwise a
	 * type-0 row could keep a coupon icon and date left by an earlier row.
	 */
	private void setPriceText(ViewHold hold,GoodsModel item){
		if(item.type ==0){
			hold.firstPriceText.setText("现价:");
			hold.firstPriceValue.setText(context.getString(R.string.RMB) + item.oldPrice);
			//消失
			hold.nowPriceText.setVisibility(View.GONE);
			hold.nowPriceValue.setVisibility(View.GONE);
			//底部时间
			hold.timeTip.setVisibility(View.GONE);
			hold.tipIcon.setVisibility(View.GONE);
		}else{
			//显示现价
			hold.nowPriceText.setVisibility(View.VISIBLE);
			hold.nowPriceValue.setVisibility(View.VISIBLE);
			//底部时间可见
			hold.timeTip.setVisibility(View.VISIBLE);
			hold.tipIcon.setVisibility(View.VISIBLE);
			hold.firstPriceText.setText("原价:");
			
			SpannableString ss = new SpannableString(context.getString(R.string.RMB) + item.oldPrice);
			ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			hold.firstPriceValue.setText(ss);
			hold.tipIcon.setBackgroundResource(R.drawable.coupon_price); 
			// endTime must be non-null here; it is trimmed and split on spaces and only the first
			// part is kept, e.g. " dd hh " gives "dd".
			hold.timeTip.setText("截止日期:"+item.endTime.trim().split(" ")[0]); 
		}
		// These run for both branches, so in type 0 the now-price views are still filled while
		// hidden.
		hold.nowPriceText.setText("现价:") ;
		hold.nowPriceValue.setText(context.getString(R.string.RMB)  + item.price) ;
		hold.itemText.setText(item.name)  ;
	}
	
	
	class ViewHold{
		LinearLayout iconBgLayout;
		ImageView icon;
		ImageView tipIcon;
		TextView itemText;
		TextView firstPriceText;
		TextView firstPriceValue;
		TextView nowPriceText;
		TextView nowPriceValue; 
		TextView timeTip;
	}
}
