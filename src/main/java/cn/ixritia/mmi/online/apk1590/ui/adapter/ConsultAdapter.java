/*
 * Feeds a ListView with question-and-answer rows: each row shows the asker's name, the question
 * and its date, plus an answer block that appears only when the item carries an answer time. Each
 * row is inflated once, and its child views are cached in a ViewHolder stored in the view's tag,
 * so recycled rows skip the lookups. The list is held by reference and replaced through setData.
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
import cn.ixritia.mmi.online.apk1590.model.ConsultModel;

import java.util.List;

/**
 * 咨询问答列表的适配器
 */
public class ConsultAdapter extends BaseAdapter {

	private Context context;

	private List<BaseModel> data;

	public ConsultAdapter(Context context, List<BaseModel> data) {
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
		// Returns null when no list is set; getCount then reports 0, so no row asks for an item.
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_consult, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.usrname);
			holder.qTimeView = (TextView) convertView.findViewById(R.id.question_date);
			holder.questionView = (TextView) convertView.findViewById(R.id.question);

			holder.aTimeView = (TextView) convertView.findViewById(R.id.answer_date);

			holder.answerView = (TextView) convertView.findViewById(R.id.answer);
			holder.replyView = convertView.findViewById(R.id.reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast needs every list element to be a ConsultModel; any other BaseModel subtype
		// throws ClassCastException here.
		ConsultModel item = (ConsultModel) getItem(position);
		holder.nameView.setText(item.userName);
		// Keeps only the text before the first space, so a timestamp with a time part shows just
		// its date part.
		holder.qTimeView.setText(item.questionTime.split(" ")[0]);
		holder.questionView.setText(item.question);
		// A missing answer time, or one sent as text starting with "null", hides the reply block.
		// Both branches set visibility because a recycled row keeps the state of its previous
		// item.
		if (item.answerTime != null && !item.answerTime.startsWith("null")) {
			holder.replyView.setVisibility(View.VISIBLE);
			holder.aTimeView.setText(item.answerTime.split(" ")[0]);
			holder.answerView.setText(item.answer);
		} else {
			holder.replyView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Swaps the list without notifying; the caller has to call notifyDataSetChanged for the
	 * ListView to redraw.
	 */
	public void setData(List<BaseModel> data) {
		this.data = data;
	}

	private class ViewHolder {
		TextView nameView;
		TextView qTimeView;
		TextView questionView;
		TextView aTimeView;
		TextView answerView;
		View replyView;
	}
}
