/*
 * Binds CommModel comments to list rows showing author, time and text. New rows are inflated from
 * the comment item layout, and their three TextViews are cached in a ViewHold tag so recycled rows
 * skip the lookups. Item ids come from each model's id.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.module.model.CommModel;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<CommModel> data;
	
	public CommentAdapter(Context context, List<CommModel> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	public List<CommModel> getData() {
		return data;
	}
	
	@Override
	public CommModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder = null;
		// convertView is null only when the list has no recycled row to hand back; otherwise the
		// holder cached in its tag is reused.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.module_comm_detial_ps_comment_item_layout, null);
			holder = new ViewHold();
			
			holder.name = (TextView) convertView.findViewById(R.id.from_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		CommModel item = getItem(position);
		holder.name.setText(item.from);
		holder.time.setText(item.time);
		holder.content.setText(item.content);
		return convertView;
	}
	
	/**
	 * Replaces the list without notifying, so the caller must trigger the refresh with
	 * notifyDataSetChanged.
	 */
	public void setData(List<CommModel> data) {
		this.data = data;
	}
	
	class ViewHold {
		TextView name;
		TextView time;
		TextView content;
	}

}
