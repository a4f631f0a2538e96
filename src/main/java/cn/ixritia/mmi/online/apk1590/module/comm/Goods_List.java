/*
 * Shows a module's goods or coupons in a ListView with icon, name and description, and loads more
 * pages as the user scrolls to the end. initData starts with an empty list and adapter, then
 * requests page "0" with a GoodsTask when model.moduleType is 1, or a CouponTask otherwise. Each
 * later page comes from nextPage. goodsInitDataReturn appends each returned batch to the shared
 * data list and sets isLoading, which acts as the gate for nextPage. A batch of fewer than 20
 * items, or an empty one, leaves that gate closed, so no more pages are asked for. Tapping a row
 * opens the goods or coupon detail screen with that GoodsModel.
 */
package cn.ixritia.mmi.online.apk1590.module.comm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.task.CouponTask;
import cn.ixritia.mmi.online.apk1590.module.task.GoodsTask;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品，优惠券 类型=1,模板=2 列表展示
 */
public class Goods_List extends BaseActivity {
	private ListView listView;
	/**
	 * Shared by the adapter and goodsInitDataReturn; it only grows, as each page is appended to
	 * the end.
	 */
	private List<GoodsModel> data;
	private Type_ListAdapter adapter;
	/**
	 * Index of the last row on screen, written by onScroll and read when scrolling stops.
	 */
	private int lastVisibileItem = 0;
	/**
	 * initData requests page 0 directly, so the first nextPage call asks for page 1.
	 */
	private int pageIndex = 0;
	/**
	 * While true, nextPage does nothing; it is set as each request starts and stays true after a
	 * short or empty batch.
	 */
	private boolean isLoading = false;
	private Button backBtn;
	private Button btnRight;
	
	/**
	 * The list and adapter must exist before the first request, since goodsInitDataReturn appends
	 * to data and notifies adapter.
	 */
	private void initData() {
		data = new ArrayList<GoodsModel>();
		adapter = new Type_ListAdapter();
		listView.setAdapter(adapter);
		if (model.moduleType == 1) {
			new GoodsTask(this, true).execute(model.moduleUrl, "0");
		} else {
			new CouponTask(this, true).execute(model.moduleUrl, "0");
		}

	}

	private void initView() {
		setContentView(R.layout.module_type_02_listview_layout);
		((TextView) findViewById(R.id.title_text)).setText(model.name);
		backBtn = (Button) findViewById(R.id.back_btn);
		// Only a showBackBtn of 0 shows the back button, which calls backProgress on the
		// AppContext tab at TAB_INDEX; other values hide it with GONE.
		if(showBackBtn == 0){
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppContext.getInstance().getTab(TAB_INDEX)
							.backProgress();
				}
			});
		}else{
			backBtn.setVisibility(View.GONE);
		}
		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.start_sdk_up);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.getInstance().startCs();
			}
		});
		findViewById(R.id.right_btn_split_line).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.type_listview);
	}

	/**
	 * Turns the incremented pageIndex into the page string for the same task type that loaded page
	 * 0.
	 */
	private void nextPage() {
		if (!isLoading) {
			pageIndex++;
			if (model.moduleType == 1) {
				new GoodsTask(this, true).execute(model.moduleUrl, ""
						+ pageIndex);
			} else {
				new CouponTask(this, true).execute(model.moduleUrl, ""
						+ pageIndex);
			}
			isLoading = true;
		}

	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes the shared data list, so the detail screen gets exactly
				// the row's model.
				GoodsModel data = (GoodsModel) adapter.getItem(position);
				if (model.moduleType == 1) {
					Intent it = new Intent(Goods_List.this, Goods_Detial.class);
					it.putExtra("model", data);
					startActivity(it);
				} else {
					Intent it = new Intent(Goods_List.this, Coupon_Detial.class);
					it.putExtra("model", data);
					startActivity(it);
				}

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int first, int page, int all) {
				// For example, with row 5 first and 6 rows visible this gives 10, so with 11 rows
				// in the adapter the next idle state calls nextPage.
				lastVisibileItem = first + page - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (lastVisibileItem + 1 == adapter.getCount())) {
					nextPage();
				}
			}
		});
	}

	@Override
	public void goodsInitDataReturn(List<GoodsModel> goodsModels) {
		// An empty or null batch adds nothing and closes the gate, so scrolling to the end no
		// longer fetches.
		if (goodsModels != null && goodsModels.size() > 0) {
			data.addAll(goodsModels);
			adapter.notifyDataSetChanged();
			// A batch of 20 items or more reopens the gate, so the next scroll to the end fetches
			// another page; a batch of 12 keeps it closed for good.
			if (goodsModels.size() < 20) {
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
		// initView must come first, because initData and setListener need listView.
		initView();
		initData();
		setListener();
	}

	class Type_ListAdapter extends BaseAdapter {
		ImageLoader imgLoader;

		/**
		 * Builds the loader from the image prefix in PropertyManager and the list image save path
		 * in Contact.
		 */
		public Type_ListAdapter() {
			String root = PropertyManager.getInstance().getImagePre();
			imgLoader = new ImageLoader(root,
					Contact.getListImgSavePath());
		}

		@Override
		public int getCount() {
			// Counts the outer data list, so appended pages show up once notifyDataSetChanged is
			// called.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks rely on the position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold = null;
			// Row views are inflated once, and their ViewHold is kept in the tag so recycled rows
			// skip findViewById.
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
			GoodsModel item = (GoodsModel) getItem(position);
			Bitmap bt = imgLoader.loadImage(item.icon, adapter);
			// Until the bitmap is ready, the loading drawable is shown instead.
			if (bt != null) {
				hold.icon.setImageBitmap(bt);
			} else {
				hold.icon.setImageResource(R.drawable.loading);
			}
			hold.name.setText(item.name);
			hold.desc.setText(item.desc);
			return convertView;
		}

	}

	/**
	 * Caches a row's icon, name and description views for reuse through the row's tag.
	 */
	class ViewHold {
		ImageView icon;
		TextView name;
		TextView desc;
	}
}
