/*
 * Lists cart entries on the order confirmation page and lets the user edit each entry's quantity.
 * Quantities live in the public counts map keyed by entry id, seeded from each
 * ShoppingCarModel.count. A text watcher in every row writes edits back, keeping them between 1
 * and the product limit. It then calls refresh, which asks the SubmitMoreOrder page to recompute
 * through initPageValue. getView shows the image, name, attributes and a price chosen by product
 * type, and caps a stored count above limit while binding.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk1590.module.order.SubmitMoreOrder;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单页面结算列表
 *
 */
public class OrderAdapter extends BaseAdapter {

	private SubmitMoreOrder context;
	private List<ShoppingCarModel> data;
	private ImageLoader imgLoader;
	/**
	 * Keyed by ShoppingCarModel.id; entries sharing an id collapse to one key holding the later
	 * count.
	 */
	public Map<Long, Integer> counts;

	public OrderAdapter(SubmitMoreOrder context, List<ShoppingCarModel> data) {
		this.context = context;
		this.data = data;
		String root = PropertyManager.getInstance().getImagePre();
		imgLoader = new ImageLoader(root, Contact.getListImgSavePath());
		counts = new HashMap<Long, Integer>();
		for (ShoppingCarModel s : data) {
			counts.put(s.id, s.count);
		}
	}

	/**
	 * Removes from both the list and the map so later lookups stay in step with the rows shown.
	 */
	public void delete(ShoppingCarModel model) {
		data.remove(model);
		counts.remove(model.id);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * The key must be present, since unboxing a missing value throws.
	 */
	public int getGoodsCount(long key) {
		return counts.get(key);
	}

	public ShoppingCarModel getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.module_order_item_layout, null);
			// The watcher is attached once per inflated row; later binds only change hold.id and
			// hold.limit, so the same watcher writes to whatever entry the row shows now.
			hold = new ViewHold(convertView);
			hold.icon = (ImageView) convertView.findViewById(R.id.goods_icon);
			hold.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			hold.goodsAtts = (TextView) convertView.findViewById(R.id.goods_atts);
			hold.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
			hold.goodsCount = (TextView) convertView.findViewById(R.id.goods_count);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		ShoppingCarModel item = getItem(position);

		// These are set before the field's text below, because setText fires the watcher and it
		// must see this entry's id and limit.
		hold.adapter = this;
		hold.id = item.id;
		hold.limit = item.product.limit;
		// 设置图片
		Bitmap bitmap = imgLoader.loadImage(item.product.detailImg, this);
		if (bitmap != null) {
			hold.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			hold.icon.setBackgroundResource(R.drawable.loading);
		}
		hold.goodsName.setText(item.name);
		hold.goodsAtts.setText(item.atts_name);
		String price;
		// Type 0 is priced from oldPrice and other types from price, as in the product list.
		if (item.product.type == 0) {
			price = context.getString(R.string.order_submit_page_goods_price) + item.product.oldPrice + context
					.getString(R.string.RMB);
		} else {
			price = context.getString(R.string.order_submit_page_goods_price) + item.product.price + context
					.getString(R.string.RMB);
		}
		hold.goodsPrice.setText(price);
		hold.goodsCount.setText(context.getString(R.string.order_submit_page_goods_count));
		int count = counts.get(item.id);
		// A stored 0 shows an empty field; that setText triggers the watcher's empty branch, which
		// stores 1 and calls refresh.
		if (count == 0) {
			hold.input.setText("");
		} else if (count > item.product.limit) {
			hold.input.setText(String.valueOf(item.product.limit));
			counts.put(item.id, item.product.limit);
		} else {
			hold.input.setText(String.valueOf(count));
		}
		return convertView;
	}

	public void refresh() {
		context.initPageValue();
	}

	class ViewHold {
		OrderAdapter adapter;
		long id;
		int limit;
		ImageView icon;
		TextView goodsName;
		TextView goodsAtts;
		TextView goodsPrice;
		TextView goodsCount;
		EditText input;

		public ViewHold(View view) {
			input = (EditText) view.findViewById(R.id.input_count);

			input.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// An empty field or a zero stores a quantity of 1. Otherwise a new value up to limit
					// is stored as is, and anything above limit is clamped to limit. Each change asks
					// the page to recompute its values through refresh.
					int oldValue = 1;
					int newValue = 1;
					if (s.length() == 0) {
						counts.put(id, newValue);
						adapter.refresh();
					} else {
						if (counts != null && counts.containsKey(id)) {
							oldValue = counts.get(id);
							newValue = Integer.parseInt(s.toString());
							// Equal values change nothing, so re-showing the stored count from
							// getView does not call refresh again.
							if (oldValue != newValue) {
								if (newValue != 0 && newValue <= limit) {
									counts.put(id, newValue);
									adapter.refresh();
								} else {
									if (newValue == 0) {
										counts.put(id, 1);
										adapter.refresh();
										// The data change rebinds the rows so the field shows the
										// corrected value, e.g. typing 9 with limit 5 redraws "5".
										adapter.notifyDataSetChanged();
									} else {
										counts.put(id, limit);
										adapter.refresh();
										adapter.notifyDataSetChanged();
									}

								}
							}

						}
					}
				}
			});
		}
	}
}
