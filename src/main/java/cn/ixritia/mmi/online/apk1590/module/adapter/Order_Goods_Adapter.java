/*
 * Lists the goods of an order for display only. Each row shows the product image, name, property
 * text, unit price and count from an Order_Goods_Model. Rows are recycled through a ViewHold tag.
 * Images come through ImageLoader, with the loading drawable as the background while loadImage
 * returns null.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.model.Order_Goods_Model;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.List;

/**
 * 订单商品列表
 *
 */
public class Order_Goods_Adapter extends BaseAdapter {

	private Context context;
	private List<Order_Goods_Model> data;
	private ImageLoader imgLoader;

	public Order_Goods_Adapter(Context context, List<Order_Goods_Model> data) {
		this.context = context;
		this.data = data;
		String root = PropertyManager.getInstance().getImagePre();
		imgLoader = new ImageLoader(root, Contact.getListImgSavePath());
	}

	public int getCount() {
		return data.size();
	}

	public Order_Goods_Model getItem(int position) {
		return data.get(position);
	}

	/**
	 * Always 0, so ids do not identify rows.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.module_order_detial_item_layout, null);
			hold = new ViewHold();
			hold.icon = (ImageView) convertView.findViewById(R.id.goods_icon);
			hold.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			hold.goodsAtts = (TextView) convertView.findViewById(R.id.goods_atts);
			hold.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
			hold.goodsCount = (TextView) convertView.findViewById(R.id.goods_count);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		Order_Goods_Model item = getItem(position);
		// 设置图片
		Bitmap bitmap = imgLoader.loadImage(item.img, this);
		if (bitmap != null) {
			// The bitmap is set as the view background, so it is stretched to the view's bounds
			// rather than scaled as image content.
			hold.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			hold.icon.setBackgroundResource(R.drawable.loading);
		}
		hold.goodsName.setText(item.product_name);
		hold.goodsAtts.setText(item.product_property);
		String price;
		// The label comes first, then the raw product_price, then the RMB string after the number,
		// the reverse of the list adapter's currency-first order.
		price = context.getString(R.string.order_submit_page_goods_price) + item.product_price + context
				.getString(R.string.RMB);
		hold.goodsPrice.setText(price);
		// The count label is followed directly by product_count with no separator added here.
		hold.goodsCount.setText(context.getString(R.string.order_submit_page_goods_count) + item.product_count);
		return convertView;
	}

	class ViewHold {
		ImageView icon;
		TextView goodsName;
		TextView goodsAtts;
		TextView goodsPrice;
		TextView goodsCount;
	}
}
