/*
 * Shows the choices for one product attribute as tappable text items and records the chosen name
 * in a map shared with the caller, under the attribute key. selectedId tracks the chosen entry by
 * OrderInfoModel.id for drawing. A tap updates both selectedId and the map and then redraws, so
 * the selected background moves to the tapped item.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.module.model.OrderInfoModel;

import java.util.List;
import java.util.Map;

/***
 * 确认订单页面 商品属性选择
 *
 */
public class OrderInfoItemAdapter extends BaseAdapter {

	private Context context;
	private List<OrderInfoModel> data;
	private String key;
	Map<String, String> selectedMap;
	/**
	 * Stays 0 until the constructor finds the entry whose name equals the stored choice; with
	 * repeated names the first match wins.
	 */
	private long selectedId = 0;

	public OrderInfoItemAdapter(Context context, List<OrderInfoModel> data, Map<String, String> selected, String key) {
		this.context = context;
		this.data = data;
		this.selectedMap = selected;
		this.key = key;
		// The first choice is preselected and written into the shared map on construction, so
		// every attribute has a value before the user taps anything; a choice already stored
		// under key stays selected.
		if (data.size() > 0 && !selectedMap.containsKey(key)) {
			selectedMap.put(key, data.get(0).name);
		}
		for (OrderInfoModel o : data) {
			if (o.name.equals(selectedMap.get(key))) {
				selectedId = o.id;
				break;
			}
		}

	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_attr_item, null);
			hold = new ViewHold();
			hold.itemText = (TextView) convertView.findViewById(R.id.item_value);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		final OrderInfoModel item = (OrderInfoModel) getItem(position);

		hold.itemText.setText(item.name);

		// The selected item gets the "down" background and all others the "up" one; both are set
		// because rows are recycled.
		if (selectedId == item.id) {
			hold.itemText.setBackgroundResource(R.drawable.goods_order_info_selected_down);
		}else{
			hold.itemText.setBackgroundResource(R.drawable.goods_order_info_selected_up);
		}
		// The listener is replaced on every bind so it always refers to the item now at this
		// position.
		hold.itemText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedId = item.id;
				// The map stores the name, not the id, which is what the constructor matches on.
				selectedMap.put(key, item.name);
				OrderInfoItemAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	class ViewHold {
		TextView itemText;

	}
}
