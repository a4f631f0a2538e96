/*
 * Shows a paged list of chain shops. ChainShopTask fetches one page for site Contact.CID at
 * pageIndex and reports back through onDownloadSuccess, which appends to data and refreshes
 * BranchAdapter. The scroll listener tracks the last visible row and calls nextPage when scrolling
 * stops at the end of the list. isLoading blocks further requests while a page is pending and
 * stays set once a page shorter than 20 arrives. Tapping a row opens BranchDetailActivity2 with
 * that shop; the right button opens BranchFilterActivity, and the left button, shown only when
 * showBackBtn is 0, steps back in the tab at TAB_INDEX.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.model.BaseModel;
import cn.ixritia.mmi.online.apk1590.model.ChainShopModel;
import cn.ixritia.mmi.online.apk1590.module.task.ChainShopTask;
import cn.ixritia.mmi.online.apk1590.ui.listener.OnDownloadSuccessListener;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

import java.util.List;

/**
 * 门店列表
 * 
 */
public class BranchActivity extends BaseActivity implements OnDownloadSuccessListener{
	private ListView mListView;
	private BranchAdapter adapter;
	private Button btnLeft, btnRight;
	
	/**
	 * True while a page request is pending, and permanently after a short page, which ends paging.
	 */
	private boolean isLoading;
	private List<BaseModel> data;
	/**
	 * pageIndex starts at 0 and is raised before each further request; lastVisibileItem is the
	 * index of the last row on screen, kept up to date by onScroll.
	 */
	private int pageIndex = 0, lastVisibileItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_branch);
		
		// initView comes first so the adapter exists before onDownloadSuccess can call
		// notifyDataSetChanged on it.
		initView();
		initData();
		setListener();
	}
	
	private void initData() {
		ChainShopTask task = new ChainShopTask(this, this);
		// For example, the third page requests "...&page=2".
		task.execute("/chainshop/site_shop.view?site="+ Contact.CID + "&page=" + pageIndex);
	}

	private void initView(){
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(model.name);
		
		btnLeft = (Button)findViewById(R.id.btn_left);
		if(showBackBtn==0){
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(mOnClickListener);
		}else{
			btnLeft.setVisibility(View.GONE);
		}
		
		btnRight = (Button)findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		setRightBtn();
		
		mListView = (ListView)findViewById(R.id.listview);
		adapter = new BranchAdapter();
		mListView.setAdapter(adapter);
	}
	
	private void nextPage() {
		// Guards against a second request while one is pending or after the last page.
		if (isLoading)
			return;
		pageIndex++;
		initData();
		isLoading = true;
	}
	
	private void setListener(){
		btnRight.setOnClickListener(mOnClickListener);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChainShopModel model = adapter.getItem(position);
				Intent intent = new Intent(BranchActivity.this, BranchDetailActivity2.class)
						.putExtra("chainShopModel", model)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 20 rows loaded and row 19 the last visible one, 19 + 1 == 20, so stopping
				// there loads the next page.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibileItem + 1 == adapter.getCount()) {
					nextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, first visible 15 with 5 rows visible gives last index 19.
				lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}
	
	/**
	 * 根据style设置右侧按钮
	 */
	private void setRightBtn() {
		int upId = 0;
		int downId = 0;
		// Style -1 ends the process, 0 shows a text label, 1 uses a selector of two named
		// drawables; any other value leaves the button as laid out.
		switch (Contact.style) {
		case -1:
			System.exit(-1);
			break;
		case 0:
			btnRight.setText(R.string.filter);
			break;
		case 1:
			upId = ResourceUtil.getDrableResourceID(this, "branch_to_selecte_up");
			downId = ResourceUtil.getDrableResourceID(this, "branch_to_selecte_down");
			btnRight.setBackgroundDrawable(SelectorUtil.newSelector(this, upId, downId, -1 ,-1));
			break;
		}
	}
	

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right:
				Intent intent = new Intent(BranchActivity.this, BranchFilterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_left:
				closeSoftKeyboard();
				// Only reachable when showBackBtn is 0, since otherwise the left button is hidden
				// and gets no listener.
				AppContext.getInstance().getTab(TAB_INDEX).backProgress();
				break;
			default:
				break;
			}
		}
	};

	private class BranchAdapter extends BaseAdapter{
		
		/**
		 * Built with the configured image URL prefix and the local save path for list images.
		 */
		private ImageLoader imgLoader;
		
		public BranchAdapter(){
			String baseUrl = PropertyManager.getInstance().getImagePre();
			imgLoader = new ImageLoader(baseUrl, Contact.getListImgSavePath());
		}
		
		private boolean mBusy;
		
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public ChainShopModel getItem(int position) {
			// Every element must be a ChainShopModel, or this cast throws ClassCastException.
			return (ChainShopModel) (data == null ? null : data.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h=null;
			if(convertView==null){
				LayoutInflater layoutInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=layoutInflater.inflate(R.layout.item_list_branch, null);
				h=new ViewHolder();
				h.img = (ImageView)convertView.findViewById(R.id.imageView1);
				h.nameView = (TextView)convertView.findViewById(R.id.branch_name);
				h.addressView = (TextView)convertView.findViewById(R.id.branch_address);
				convertView.setTag(h);
			}else{
				h=(ViewHolder)convertView.getTag();
			}
			ChainShopModel model = this.getItem(position);
			
			// When not busy, loadImage is asked for the image with this adapter passed in; when
			// busy, only the cache is checked. Either way a missing bitmap shows the branch_sample
			// placeholder.
			if(!mBusy){
				Bitmap bitmap=imgLoader.loadImage(model.list_img, this);
				if(bitmap==null){
					h.img.setImageResource(R.drawable.branch_sample);
				}else{
					h.img.setImageBitmap(bitmap);
				}
			}else{
				Bitmap bitmap=imgLoader.getBitmapFromCache(model.list_img);
				if(bitmap!=null){
					h.img.setImageBitmap(bitmap);
				}else{
					h.img.setImageResource(R.drawable.branch_sample);
				}
			}
			h.nameView.setText(model.name);
			h.addressView.setText(model.address);
			return convertView;
		}
		
		private class ViewHolder{
			ImageView img;
			TextView nameView, addressView;
		}
	}
	
	@Override
	public void onDownloadSuccess(List<BaseModel> data) {
		// a page shorter than 20 items is the last one
		if (data.size() < 20)
			isLoading = true;
		else
			isLoading = false;
		
		// The first page's list becomes data itself; later pages are appended to it.
		if (this.data == null) {
			this.data = data;
		} else {
			this.data.addAll(data);
		}
		
		adapter.notifyDataSetChanged();
	}
}
