/*
 * Shows the second level of the area picker for the DistrictModel passed in the "districtModel"
 * extra, whose districts string is parsed as a JSON array of child models. The list puts the
 * parent's name in row 0 as a non-clickable header with the children below it, so adapter
 * positions are one ahead of data indexes. Tapping a child builds an area string from parent and
 * child names and either returns it as a result or opens EditAddressActivity with it. In both
 * cases the screen sets RESULT_OK and finishes.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.model.DistrictModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所在地区第二、三级列表
 */
public class AddAddressActivity2 extends Activity {
	private int type;
	private DistrictModel districtModel;
	private List<DistrictModel> data;
	private ListAdapter adapter;
	private ListView mListView;
	private Button btnLeft;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_address);
		
		type = getIntent().getIntExtra("type", -1);
		// initData must come before initView, because the adapter created there reads data and
		// districtModel.
		initData();
		initView();
		setListener();
	}
	
	private void initData(){
		districtModel = getIntent().getParcelableExtra("districtModel");
		
		if(this.data == null)
			this.data = new ArrayList<DistrictModel>();
		try {
			// If districts is not a valid JSON array, the exception is printed and data keeps
			// whatever was parsed so far, possibly nothing, leaving only the header row.
			JSONArray array = new JSONArray(districtModel.districts);
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = array.getJSONObject(i);
				DistrictModel model = DistrictModel.jsonToModel(j);
				data.add(model);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_add_address);
		btnLeft = (Button)findViewById(R.id.btn_left);
		mListView = (ListView)findViewById(R.id.listView1);
		
		adapter = new ListAdapter();
		mListView.setAdapter(adapter);
	}
	
	private void setListener(){
		btnLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the parent header, for which getItem returns null, so it cannot be
				// chosen.
				if (position == 0)
					return;
				DistrictModel model = adapter.getItem(position);
				Intent intent = null;
				// With "requestCode" EditAddressActivity.REQUEST_CODE the picked area is returned to the caller as a result.
				// Otherwise EditAddressActivity is opened directly, and the result is still set
				// before finishing.
				if(getIntent().getIntExtra("requestCode", -1) == EditAddressActivity.REQUEST_CODE){
					intent = new Intent()
							.putExtra("type", type)
							.putExtra("area", districtModel.name + model.name);
				}else{
					 intent = new Intent(AddAddressActivity2.this, EditAddressActivity.class)
							.putExtra("type", type)
							.putExtra("size", getIntent().getIntExtra("size", 0))
							.putExtra("area", districtModel.name + model.name)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				// AddAddressActivity forwards this result and finishes too.
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private class ListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// One extra row holds the header: three children give a count of 4, and position 2
			// maps to data index 1.
			return data.size() + 1;
		}

		@Override
		public DistrictModel getItem(int position) {
			if(position == 0)
				return null;
			return data.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_list_select_area, null);
				h=new ViewHolder();
				h.nameView = (TextView)convertView.findViewById(R.id.area_name);
				convertView.setTag(h);
			}else{
				h=(ViewHolder)convertView.getTag();
			}
			
			if(position == 0){
				// The header row gets its own background; other rows reset it, since recycled
				// views may carry either one.
				convertView.setBackgroundResource(R.drawable.list_provice_background);
				h.nameView.setText(districtModel.name);
			}else{
				convertView.setBackgroundResource(R.drawable.list_selector_area);
				DistrictModel model = getItem(position);
				h.nameView.setText(model.name);
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			TextView nameView;
		}
	}
}
