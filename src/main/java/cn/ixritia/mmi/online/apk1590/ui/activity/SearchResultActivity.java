/*
 * Runs a goods or coupon search for a keyword taken from the launching intent and lists the
 * results. handleIntent starts a SearchTask in the background; on success, initData converts each
 * SearchResultModel into a GoodsModel and appends it to goodsData. It binds that list to a coupon
 * or goods adapter, puts the keyword and count in the title, and switches between the list and the
 * empty view. searchCoupon, set before the search runs, picks the adapter, the converter and the
 * detail screen a tapped row opens.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.SearchResultModel;
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.task.SearchTask;
import cn.ixritia.mmi.online.apk1590.ui.adapter.CouponListAdapter;
import cn.ixritia.mmi.online.apk1590.ui.adapter.ObjListAdapter;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页面
 */
public class SearchResultActivity extends BaseActivityFull {

	private Button btnLeft;
	private View noResult;
	private TextView title;
	private ListView listView;
	/**
	 * Holds either a CouponListAdapter or an ObjListAdapter depending on searchCoupon; the item
	 * click handler casts it back using the same flag, so the two must stay in step.
	 */
	private BaseAdapter adapter;

	private String keyword;
	private boolean searchCoupon;

	/**
	 * Created lazily in initData and handed to the adapter by reference, so rows added here appear
	 * after notifyDataSetChanged; each initData call appends and never clears.
	 */
	private List<GoodsModel> goodsData;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first because setListener and the task callback both use the view
		// fields it fills.
		initView();
		handleIntent();
		setListener();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		keyword = intent.getStringExtra("keyword");
		// A missing extra defaults to false, so goods are searched unless the caller asks for
		// coupons.
		searchCoupon = intent.getBooleanExtra("isCouponSelected", false);
		SearchTask dataTask = new SearchTask(this, searchCoupon) {
			@Override
			public void onPostExecute(Boolean handled) {
				super.onPostExecute(handled);
				// initData runs on the UI thread once the search has finished and results exist;
				// on false nothing is shown and the title keeps its layout text.
				if (handled) {
					List<SearchResultModel> data = getData();
					initData(data);
				}
			}
		};
		// The keyword is the task's argument; the task runs asynchronously and onCreate returns
		// before any result arrives.
		dataTask.execute(keyword);
	}

	private void initView() {
		setContentView(R.layout.layout_search_result_shopping_cart);

		btnLeft = (Button) findViewById(R.id.btn_left);
		listView = (ListView) findViewById(R.id.listView1);
		noResult = findViewById(R.id.no_content);
		title = (TextView) findViewById(R.id.title);
	}

	private void setListener() {
		btnLeft.setOnClickListener(clickListener);

		// Until initData runs the list has no adapter and so no rows, which keeps the casts below
		// from seeing a null adapter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GoodsModel model;
				Intent intent = new Intent();
				// Both branches send the chosen GoodsModel under the "model" extra; only the
				// target screen differs.
				if (!searchCoupon) {
					model = ((ObjListAdapter) adapter).getItem(position);
					intent.setClass(SearchResultActivity.this,
							Goods_Detial.class).putExtra("model", model);
				} else {
					model = ((CouponListAdapter) adapter).getItem(position);
					intent.setClass(SearchResultActivity.this,
							Coupon_Detial.class).putExtra("model", model);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * resultData must not be null, or the for-each loop throws a NullPointerException. Example:
	 * keyword "tea" with 3 results gives goodsData size 3 and a title built from "tea" and 3; a
	 * second call with 2 more appends them and the title shows 5.
	 */
	public void initData(List<SearchResultModel> resultData) {
		if (goodsData == null) {
			goodsData = new ArrayList<GoodsModel>();
		}
		
		if (adapter == null) {
			adapter = searchCoupon ? new CouponListAdapter(this, goodsData)
					: new ObjListAdapter(this, goodsData);
			listView.setAdapter(adapter);
		}
		if (!searchCoupon) {
			for (SearchResultModel item : resultData) {
				GoodsModel model = item.toGoodsModel();
				goodsData.add(model);
			}
		} else {
			for (SearchResultModel item : resultData) {
				GoodsModel model = item.toGoodsModelCoupon();
				goodsData.add(model);
			}
		}
		// The title resource takes two format arguments, the keyword first and the count second.
		String titleStr = String.format(getResources().getString(
				R.string.title_search_result), keyword, goodsData.size());
		title.setText(titleStr);
		// INVISIBLE rather than GONE keeps the hidden view's layout space; the adapter is
		// refreshed only when there are rows to show.
		if (goodsData.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			noResult.setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			listView.setVisibility(View.INVISIBLE);
			noResult.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws raw SearchResultModel rows into the favourites row layout: icon, name, struck-through
	 * old price, current price and end time, with images fetched through an ImageLoader.
	 */
	class ListAdapter extends BaseAdapter {

		private List<SearchResultModel> data;
		private ImageLoader imgLoader;

		public ListAdapter(List<SearchResultModel> data) {
			this.data = data;
			String imgPre = PropertyManager.getInstance().getImagePre();
			imgLoader = new ImageLoader(imgPre, Contact.getListImgSavePath());
		}

		public int getCount() {
			return data.size();
		}

		public List<SearchResultModel> getData() {
			return data;
		}

		public SearchResultModel getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder = null;
			// A row is inflated and its child views cached in a ViewHold tag only when no recycled
			// view is supplied.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchResultActivity.this)
						.inflate(R.layout.module_favourite_list_item_layout,
								null);
				holder = new ViewHold();

				holder.iconBgLayout = (LinearLayout) convertView
						.findViewById(R.id.item_icon_bg_layout);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				holder.tipIcon = (ImageView) convertView
						.findViewById(R.id.tip_icon);
				holder.itemText = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.firstPriceText = (TextView) convertView
						.findViewById(R.id.first_price_text);
				holder.firstPriceValue = (TextView) convertView
						.findViewById(R.id.first_price_value);
				holder.nowPriceText = (TextView) convertView
						.findViewById(R.id.now_price_text);
				holder.nowPriceValue = (TextView) convertView
						.findViewById(R.id.now_price_value);
				holder.timeTip = (TextView) convertView
						.findViewById(R.id.timp_tip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}

			// 设置背景
			holder.iconBgLayout
					.setBackgroundResource(R.drawable.module_obj_list_item_icon_bg);

			SearchResultModel model = this.getItem(position);

			// 提示图标
			if (1 <= model.type) { 
				holder.tipIcon
						.setBackgroundResource(R.drawable.coupon_price);
			}

			// 设置图片
			Bitmap icon = imgLoader.loadImage(model.detail_img, this);
			if (icon != null) {
				holder.icon.setImageBitmap(icon);
			} else {
				holder.icon.setImageResource(R.drawable.loading);
			}

			holder.itemText.setText(model.name);
			holder.firstPriceText.setText("原价:");
			SpannableString ss = new SpannableString(String
					.valueOf(model.old_price));
			// The strikethrough covers the whole old price text; if it prints as "99.0" the span
			// runs from 0 to 4.
			ss.setSpan(new StrikethroughSpan(), 0,
					String.valueOf(model.old_price).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.firstPriceValue.setText(ss);
			holder.nowPriceText.setText("现价:");
			holder.nowPriceValue.setText(String.valueOf(model.price));
			holder.timeTip.setText("截止日期:" + model.end_time);
			return convertView;
		}

		/**
		 * Replaces the backing list and redraws the rows.
		 */
		public void setData(List<SearchResultModel> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		class ViewHold {
			LinearLayout iconBgLayout;
			ImageView icon;
			ImageView tipIcon;
			TextView itemText;
			TextView firstPriceText;
			TextView firstPriceValue;
			TextView nowPriceText;
			TextView nowPriceValue;
			TextView timeTip;
		}
	}

}
