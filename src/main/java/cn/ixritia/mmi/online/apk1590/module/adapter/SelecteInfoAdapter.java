/*
 * Shows product attributes as an expandable list. Each group header is a TextView with the
 * attribute name. Each group has one child, a GridView of that attribute's choices driven by
 * OrderInfoItemAdapter. The selectedInfo map is passed to every grid adapter, so choices for all
 * attributes collect in one map keyed by attribute name. The child height is worked out from the
 * number of choices, taking three per row.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.module.model.OrderInfoModel;

import java.util.List;
import java.util.Map;

/**
 * 商品属性选择分组列表
 *
 */
public class SelecteInfoAdapter extends BaseExpandableListAdapter {

	/**
	 * These dp sizes are multiplied by display density in getChildView to get pixels.
	 */
	final int spacingDp = 10; // 边距 10dp
	final int colWidthDp = 50; // 列宽 dp
	final int rowHeightDp = 30; // 行高 dp
	private Context context;
	private List<OrderInfoModel> data;
	private Map<String, String> selectedInfo;

	public SelecteInfoAdapter(Context context, List<OrderInfoModel> data, Map<String, String> selectedInfo) {
		this.context = context;
		this.data = data;
		this.selectedInfo = selectedInfo;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).infos.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		GridView gv;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.module_order_info_selected_item_layout, null);
			gv = (GridView) convertView.findViewById(R.id.gridview);
			convertView.setTag(gv);
		} else {
			gv = (GridView) convertView.getTag();
		}
		//计算属性子项选择框高度
		float rowHeight = rowHeightDp * context.getResources().getDisplayMetrics().density;
		float spacing = spacingDp * context.getResources().getDisplayMetrics().density;
		// Adding 0.0 forces floating division so ceil rounds up; e.g. 7 choices at density 2 give
		// 3 rows of (60 + 20) px, a height of 240.
		int rows = (int) Math.ceil(((data.get(groupPosition).infos.size() + 0.0) / 3));
		int gridHeight = Math.round(rows * (rowHeight + spacing));
		OrderInfoModel attr = (OrderInfoModel) getGroup(groupPosition);
		// This assumes the layout gives the grid LayoutParams. A new OrderInfoItemAdapter is
		// created on each call; it keeps the choice already stored in selectedInfo.
		gv.getLayoutParams().height = gridHeight;
		gv.setAdapter(new OrderInfoItemAdapter(context, attr.infos, selectedInfo, attr.name));
		Log.d("getChildView", "count=" + this.getChildrenCount(groupPosition) + attr.name);
		return convertView;
	}

	/**
	 * One child per group, since that single child holds the whole grid of choices.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	public int getGroupCount() {
		return data.size();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new TextView is built on every call, and the padding values are raw pixels, not dp.
		TextView text = new TextView(context);
		text.setText(data.get(groupPosition).name);
		text.setPadding(20, 20, 0, 20);
		text.setTextSize(18f);
		return text;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * The grid items handle taps with their own listeners, so the child row itself is not
	 * selectable.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
