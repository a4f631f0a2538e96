/*
 * Binds a list of AskModel question entries to list rows, each showing who asked, when and what,
 * plus an answer section. getView inflates the row layout once for each new row and caches its six
 * TextViews in a ViewHold stored as the view's tag, so later binds of a recycled row only refill
 * them. The answer views are shown or hidden for each row depending on whether the item carries an
 * answer. setData only swaps the list reference the other methods read.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.module.model.AskModel;

import java.util.List;

public class AskAdapter extends BaseAdapter {

	/**
	 * Used only to get a LayoutInflater when a new row has to be built.
	 */
	private Context context;
	private List<AskModel> data;
	
	public AskAdapter(Context context, List<AskModel> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	public List<AskModel> getData() {
		return data;
	}
	
	@Override
	public AskModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the model's own id field, not from the position.
		return data.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.module_comm_detial_ps_ask_item_layout, null);
			holder = new ViewHold();
			
			holder.asker = (TextView) convertView.findViewById(R.id.from_name);
			holder.asktime = (TextView) convertView.findViewById(R.id.aks_time);
			holder.askcontent = (TextView) convertView.findViewById(R.id.ask_content);
			holder.answer = (TextView) convertView.findViewById(R.id.answer_from);
			holder.answertime = (TextView) convertView.findViewById(R.id.answer_time);
			holder.answercontent = (TextView) convertView.findViewById(R.id.answer_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		AskModel item = getItem(position);
		holder.asker.setText(item.from);
		holder.asktime.setText(item.time);
		holder.askcontent.setText(item.content);
		// Visibility is set in both branches because a recycled row may still show the answer of
		// the item it held before.
		if (item.answer != null) {
			holder.answer.setVisibility(View.VISIBLE);
			holder.answertime.setVisibility(View.VISIBLE);
			holder.answercontent.setVisibility(View.VISIBLE);
			holder.answertime.setText(item.answer.time);
			holder.answercontent.setText(item.answer.content);
		} else {
			holder.answer.setVisibility(View.GONE);
			holder.answertime.setVisibility(View.GONE);
			holder.answercontent.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Swaps the list without notifying, so the list redraws only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(List<AskModel> data) {
		this.data = data;
	}
	
	class ViewHold {
		TextView asker;
		TextView asktime;
		TextView askcontent;
		
		TextView answer;
		TextView answertime;
		TextView answercontent;
	}

}
