/*
 * Shows the top level of an area picker: a background task reads a JSON array from the asset
 * province_city_table.json into DistrictModel objects, and the list shows their names. onCreate
 * starts the Worker, sets up the views and listeners, then checkDataAvailability waits for the
 * task and installs the adapter only if parsing succeeded. The adapter reads the activity's data
 * field, so it must not be created before that field is assigned. Tapping a row opens
 * AddAddressActivity2 for a result with the chosen model and the incoming "type" and "size"
 * extras. An OK result from it is passed up and this screen closes.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所在地区第一级列表
 */
public class AddAddressActivity extends Activity {
	/**
	 * Marks results coming back from AddAddressActivity2; onActivityResult ignores any other
	 * request code.
	 */
	private static final int REQUEST_CODE=1;
	/**
	 * Read from the "type" extra, -1 when absent, and only forwarded unchanged to the next screen.
	 */
	private int type;
	/**
	 * Stays null until checkDataAvailability copies the Worker's list; ListAdapter reads this
	 * field directly.
	 */
	private List<DistrictModel> data;
	private ListAdapter adapter;
	private ListView mListView;
	private Button btnLeft;
	
	private Worker worker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_address);
		
		// The default of -1 is what gets forwarded when the caller supplied no type.
		type = getIntent().getIntExtra("type", -1);
		
		initData();
		initView();
		setListener();
		// Must run after initView, because it sets the adapter on mListView, which initView looks
		// up.
		checkDataAvailability();
	}
	
	private void initData(){
		worker=new Worker(this);
		worker.execute();		
	}
	
	private void initView(){
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_add_address);
		btnLeft = (Button)findViewById(R.id.btn_left);
		mListView = (ListView)findViewById(R.id.listView1);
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
				// This level has no header row, so the list position is the index into data.
				DistrictModel model = adapter.getItem(position);
				Intent it = new Intent(AddAddressActivity.this, AddAddressActivity2.class)
						.putExtra("type", type)
						.putExtra("size", getIntent().getIntExtra("size", 0))
						.putExtra("districtModel", model);
				// Both branches start the same activity; the only difference is that "requestCode"
				// EditAddressActivity.REQUEST_CODE is forwarded so the next screen returns the area as
				// a result instead of opening EditAddressActivity.
				if(getIntent().getIntExtra("requestCode", -1) == EditAddressActivity.REQUEST_CODE){
					it.putExtra("requestCode", EditAddressActivity.REQUEST_CODE);
					startActivityForResult(it, REQUEST_CODE);
				}else{
					startActivityForResult(it, REQUEST_CODE);
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUEST_CODE){
			// The child's result is passed up unchanged and this screen also closes, so the whole
			// picker unwinds back to the caller.
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK,data);
				finish();
			}
		}
	}
	
	private void checkDataAvailability() {
		try {
			// get() blocks the calling thread until doInBackground returns, so the list is filled
			// before onCreate ends. If the wait is interrupted or the task throws, the exception
			// is printed, no adapter is set and the list stays empty.
			boolean init = worker.get();
			// False means the asset could not be read or parsed; in that case the partly filled
			// list is never shown.
			if(init){
				this.data = worker.getData();
				adapter = new ListAdapter();
				mListView.setAdapter(adapter);
			}
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the first-level districts off the UI thread; its list is only read through getData
	 * after get() reports success.
	 */
	class Worker extends AsyncTask<Void, Void, Boolean>{
		private Context context;
		private List<DistrictModel> data;
		
		public Worker(Context context){
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			InputStream is=null;
			ByteArrayOutputStream os=null;
			
			boolean result=true;
			try {
				is=context.getResources().getAssets().open("province_city_table.json");
				
				byte[] buffer=new byte[1024];
				int len=-1;
				os=new ByteArrayOutputStream();
				// Copies the asset into memory 1024 bytes at a time until read returns -1 at end
				// of stream.
				while((len=is.read(buffer))!=-1){
					os.write(buffer, 0, len);
				}
				
				// Decodes with the platform default charset; trim drops surrounding whitespace
				// before the JSON parse.
				String string=new String(os.toByteArray()).trim();
				
				JSONArray array=new JSONArray(string);
				
				// Rows parsed before a JSONException stay in this list, but result becomes false,
				// so they are not shown.
				if(this.data == null)
					this.data = new ArrayList<DistrictModel>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject j = array.getJSONObject(i);
					DistrictModel model = DistrictModel.jsonToModel(j);
					this.data.add(model);
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				result=false;
			} catch (JSONException e) {
				e.printStackTrace();
				result=false;
			}finally{
				 // Both streams are closed whether or not reading succeeded; a failing close is
				 // only printed and does not change the result.
				 if(is!=null){
					 try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }
				 if(os!=null){
					 try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }
			}
			return result;
		}
		
		public List<DistrictModel> getData(){
			return this.data;
		}
	}
	
	@SuppressLint("InflateParams")
	private class ListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Never sees a null list, because the adapter is created only after a successful task,
			// which always creates the list.
			return data.size();
		}

		@Override
		public DistrictModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h=null;
			// Rows are recycled: a new row is inflated once and its TextView is kept in the tag
			// for later reuse.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_list_select_area, null);
				h=new ViewHolder();
				h.nameView = (TextView)convertView.findViewById(R.id.area_name);
				convertView.setTag(h);
			}else{
				h=(ViewHolder)convertView.getTag();
			}
			
			DistrictModel model = getItem(position);
			h.nameView.setText(model.name);
			
			return convertView;
		}
		
		private class ViewHolder{
			TextView nameView;
		}
	}
}
