/*
 * Shows a module's items as a scrolling list that loads the next page when the user stops
 * scrolling at the last row. onCreate runs initView, initData and setListener in that order:
 * initView finds the ListView, initData attaches the adapter and requests page 0, and setListener
 * hooks clicks and scrolling onto that ListView. The isLoading flag gates paging. It is set
 * whenever a request goes out, and initPageDataReturn clears it only when a page of 20 or more
 * items arrives. The inner adapter reads the shared data list directly and fetches row icons
 * through an ImageLoader.
 */
package cn.ixritia.mmi.online.apk1590.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.task.TypeTask;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 列表类型模块
 */
public class Type_List extends BaseActivity {
	private ListView listView;
	/**
	 * Backing list shared with Type_ListAdapter, whose getCount and getItem read it directly;
	 * initPageDataReturn appends to it.
	 */
	private List<PageModel> data;
	private Type_ListAdapter adapter;
	private int pageIndex = 0;
	private Button backBtn;
	private Button btnRight;
	/**
	 * Index of the last row on screen, refreshed on every onScroll and compared with the adapter
	 * count when scrolling stops.
	 */
	private int lastVisibileItem;
	// 是否正在加载第一页，翻页中，没有数据
	private boolean isLoading = false;

	/**
	 * The list is created before the adapter is attached, so getCount never reads a null list.
	 * isLoading is set so a scroll cannot request page 1 before page 0 has been handled.
	 */
	private void initData() {
		data = new ArrayList<PageModel>();
		adapter = new Type_ListAdapter();
		listView.setAdapter(adapter);
		TypeTask task = new TypeTask(this, true);
		task.execute(new String[] { model.moduleUrl, pageIndex + "" });
		isLoading = true;
	}

	private void initView() {
		setContentView(R.layout.module_type_02_listview_layout);
		((TextView) findViewById(R.id.title_text)).setText(model.name);
		backBtn = (Button) this.findViewById(R.id.back_btn);
		if (showBackBtn == 0) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppContext.getInstance().getTab(TAB_INDEX).backProgress();
				}
			});
		} else {
			backBtn.setVisibility(View.GONE);
		}

		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.start_sdk_up);
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext.getInstance().startCs();
			}
		});
		findViewById(R.id.right_btn_split_line).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.type_listview);
	}

	/**
	 * Does nothing while isLoading is true, so repeated idle events at the bottom send one request
	 * per page. Otherwise it advances pageIndex and requests that page, passing false as the
	 * task's second argument, unlike the first page.
	 */
	private void nextPage() {
		if (!isLoading) {
			pageIndex++;
			TypeTask task = new TypeTask(Type_List.this, false);
			task.execute(new String[] { model.moduleUrl, pageIndex + "" });
			isLoading = true;
		}
	}

	private void setListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				PageModel data = (PageModel) adapter.getItem(position);
				Class<?> cls = getClassByType(data);
				if (null != cls) {
					Intent intent = new Intent(Type_List.this, cls);
					intent.putExtra("model", data);
					AppContext.getInstance().getTab(TAB_INDEX)
							.startActivityInLayout(intent, TAB_INDEX);
				} else {
					showErrorDialog();
				}

			}
		});
		listView.setOnScrollListener(mScrollListener);
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when scrolling settles on the last adapter row: with 20 rows,
			// lastVisibileItem 19 plus 1 equals 20, and the next page is requested.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibileItem + 1 == adapter.getCount()) {
				Log.d("setOnScrollListener", "onScrollStateChanged");
				nextPage();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first visible row 12 with 8 rows shown gives 19.
			lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
		}
	};

	@Override
	public void initPageDataReturn(List<PageModel> data) {
		// The parameter hides the field, so this.data is the list being appended to.
		if (data != null && data.size() > 0) {
			this.data.addAll(data);
			adapter.notifyDataSetChanged();
			// A page of fewer than 20 items is treated as the last one: isLoading stays true and
			// nextPage stops requesting. A page of 20 or more clears it, so the next scroll to the
			// bottom fetches pageIndex plus one. An empty or null page also blocks paging and
			// leaves the list unchanged.
			if (data.size() < 20) {
				isLoading = true;
			} else {
				isLoading = false;
			}
		} else {
			isLoading = true;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		setListener();
	}

	class Type_ListAdapter extends BaseAdapter {
		/**
		 * When true, getView takes icons only from the loader's cache instead of calling
		 * loadImage.
		 */
		private boolean mBusy = false;

		private ImageLoader mImageLoader;

		/**
		 * Icons are loaded with the image prefix from PropertyManager and saved under the list
		 * image path from Contact.
		 */
		public Type_ListAdapter() {
			String imagePre = PropertyManager.getInstance().getImagePre();
			mImageLoader = new ImageLoader(imagePre,
					Contact.getListImgSavePath());
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold = null;
			// New rows are inflated and their three child views cached in a ViewHold tag; recycled
			// rows reuse that tag and skip the lookups.
			if (convertView == null) {
				hold = new ViewHold();
				convertView = getLayoutInflater().inflate(
						R.layout.module_type_02_listview_item_layout, null);

				hold.icon = (ImageView) convertView.findViewById(R.id.item_icon);
				hold.name = (TextView) convertView.findViewById(R.id.item_name);
				hold.desc = (TextView) convertView.findViewById(R.id.item_desc);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			PageModel item = (PageModel) this.getItem(position);
			if (!mBusy) {
				Bitmap bitmap = mImageLoader.loadImage(item.icon, this);
				if (bitmap != null) {
					hold.icon.setImageBitmap(bitmap);
				} else {
					// Setting the loading drawable when no bitmap is ready keeps a recycled row
					// from showing the previous item's icon.
					hold.icon.setImageResource(R.drawable.loading);
				}
			} else {
				Bitmap bitmap = mImageLoader.getBitmapFromCache(item.icon);
				if (bitmap != null) {
					hold.icon.setImageBitmap(bitmap);
				} else {
					hold.icon.setImageResource(R.drawable.loading);
				}
			}
			hold.name.setText(item.name);
			hold.desc.setText(item.memo);

			return convertView;
		}

		class ViewHold {
			ImageView icon;
			TextView name;
			TextView desc;
		}
	}

}
