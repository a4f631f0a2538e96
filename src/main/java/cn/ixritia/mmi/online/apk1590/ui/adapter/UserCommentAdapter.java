/*
 * Supplies the rows of a comment list: each row shows the commenter's name, the first word of the
 * comment time and the comment text from the CommentModel at that position. The list is held by
 * reference, so a caller can use getData to append to it and then notify the adapter. A null list
 * is treated as empty.
 */
package cn.ixritia.mmi.online.apk1590.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.model.BaseModel;
import cn.ixritia.mmi.online.apk1590.model.CommentModel;

import java.util.List;

/**
 * 用户评论列表的适配器
 */
public class UserCommentAdapter extends BaseAdapter {

	private Context context;

	private List<BaseModel> data;

	public UserCommentAdapter(Context context, List<BaseModel> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public List<BaseModel> getData() {
		return data;
	}

	@Override
	public BaseModel getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a fresh row is inflated, and its three text views are looked up once
		// and stored in a ViewHolder tag; a recycled row reuses that holder, so findViewById runs
		// only on inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_comment, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.usrname);
			holder.timeView = (TextView) convertView.findViewById(R.id.date);
			holder.commentView = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every element is cast to CommentModel, so the list may hold only that subtype of
		// BaseModel.
		CommentModel item = (CommentModel) getItem(position);
		holder.nameView.setText(item.userName);
		// Keeps the text before the first space, so a value holding a date and then a time shows
		// only the date; a value without a space is shown whole.
		holder.timeView.setText(item.time.split(" ")[0]);
		holder.commentView.setText(item.content);
		return convertView;
	}

	private class ViewHolder {
		TextView nameView;
		TextView timeView;
		TextView commentView;
	}
}
