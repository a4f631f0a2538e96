/*
 * Lists area names from a caller-owned list of AreaModel and lets the user pick one; the dialog
 * closes on any pick, and the caller reads the result afterwards with getCurrent. A type of 0
 * titles it as a province choice, and any other value as a city choice. The adapter reads the size
 * and items from the list on every call.
 */
package cn.ixritia.mmi.online.apk1590.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.module.model.AreaModel;

import java.util.List;

public class SelectAreaDialog extends Dialog {
	private ListView mListView;
	private List<AreaModel> data;
	private View close;
	private Context context;
	private ListAdapter adapter;
	/**
	 * -1 means nothing picked. It starts here and is reset by the close button; the back key
	 * cancels without touching it, so it keeps its last value.
	 */
	private int current = -1;
	private int type;
	private TextView title;
	
	public SelectAreaDialog(Context context,List<AreaModel> data,int type) {
		super(context, R.style.DialogTheme);
		this.context = context;
		this.data = data;
		this.type = type;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_select_area);
		super.onCreate(savedInstanceState);
		close = findViewById(R.id.close_dialog);
		title = (TextView)findViewById(R.id.title_choose);
		if (type == 0) {
			title.setText(R.string.choose_provice);
		}else{
			title.setText(R.string.choose_city);
		}
		mListView = (ListView)findViewById(R.id.listView1);
		adapter = new ListAdapter();
		mListView.setAdapter(adapter);
		
		setListener();
	}

	private void setListener() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current = -1;
				cancel();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cancel();
				// Set after cancel; tapping the third row stores 2.
				current = position;
			}
		});
	}

	public int getCurrent(){
		return current;
	}
	private class ListAdapter extends BaseAdapter{

		@Override
        public int getCount() {
	        return data.size();
        }

		@Override
        public AreaModel getItem(int position) {
	        return data.get(position);
        }

		@Override
        public long getItemId(int position) {
	        // Row ids are the positions, the same values getCurrent reports.
	        return position;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; the ViewHolder tag saves a
			// findViewById on each reuse.
			if(convertView == null){
				convertView = ((LayoutInflater)context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text_area, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.area_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			AreaModel item = getItem(position);
			holder.nameView.setText(item.name);
	        return convertView;
        }
		
		private class ViewHolder{
			TextView nameView;
		}
	}
}
