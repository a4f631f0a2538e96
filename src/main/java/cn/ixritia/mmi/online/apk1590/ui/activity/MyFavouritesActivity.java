/*
 * Shows the user's favourites as a single list that switches between goods and coupons and caches
 * each kind after its first load. storeResult takes each page of results, adds it to the cache for
 * the current type, and points the one adapter at that cache. deleteResult takes the outcome of a
 * DeleteStoreTask and removes the item from the cache that is showing. A row tap opens a goods or
 * coupon detail screen; a long press, or a tap on an expired coupon, asks whether to delete. The
 * back button hands control to the hosting tab instead of finishing.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.model.StoreModel;
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.task.DeleteStoreTask;
import cn.ixritia.mmi.online.apk1590.module.task.MyFavouritesTask;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.TabLoginDialog;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites screen with two separately cached lists: type 1 holds goods in goodsData and type 2
 * holds coupons in couponData. The right button switches between them, and one adapter is pointed at
 * whichever list is current.
 */
public class MyFavouritesActivity extends BaseActivity {

	private Button btnLeft;
	private ListView listView;
	private TextView title;
	private View noResult;
	private TextView noResultText;
	private Button right;
	/**
	 * Besides the title, this decides which cache storeResult fills and which one deleteResult
	 * removes from.
	 */
	private int type = 1; // 1:商品，2：优惠券

	private ListAdapter adapter;
	/**
	 * Null means that type has never returned rows, which makes the switch button fetch it instead
	 * of showing a cached list.
	 */
	private List<StoreModel> goodsData;
	private List<StoreModel> couponData;

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_left:
				closeSoftKeyboard();
				// Back is routed through the hosting tab's backProgress rather than finish().
				AppContext.getInstance().getTab(TAB_INDEX).backProgress();
				break;
			case R.id.btn_right:
				if (type == 1) {
					// The button shows the view that the next tap goes to, so on the coupon view
					// it shows the to-goods image.
					right.setBackgroundDrawable(SelectorUtil.newSelector(
							MyFavouritesActivity.this,
							R.drawable.store_list_to_goods_up,
							R.drawable.store_list_to_goods_down, -1, -1));
					type = 2;
					if (couponData == null) {
						// The first visit to coupons fetches page 0. In the meantime the adapter
						// is given an empty list so that goods rows are not shown under the coupon
						// title.
						new MyFavouritesTask(MyFavouritesActivity.this)
								.execute(type + "", 0 + "");
						if (adapter != null)
							adapter.setData(new ArrayList<StoreModel>());
					} else {
						// When goodsData was empty on the first load, the adapter is still null at
						// this point.
						adapter.setData(couponData);
						noResult.setVisibility(View.GONE);
						noResultText.setVisibility(View.GONE);

					}

					title.setText(getString(R.string.title_favourites_coupon));
				} else {
					right.setBackgroundDrawable(SelectorUtil.newSelector(
							MyFavouritesActivity.this,
							R.drawable.store_list_to_coupon_up,
							R.drawable.store_list_to_coupon_down, -1, -1));
					type = 1;
					if (goodsData == null) {
						new MyFavouritesTask(MyFavouritesActivity.this)
								.execute(type + "", 0 + "");
						if (adapter != null)
							adapter.setData(new ArrayList<StoreModel>());
					} else {
						// Goods were cached earlier, so the list is restored straight away and no
						// fetch runs.
						adapter.setData(goodsData);
						noResult.setVisibility(View.GONE);
						noResultText.setVisibility(View.GONE);

					}
					title.setText(getString(R.string.title_favourites));
				}

				break;
			}
		}
	};

	private void initData() {
		// Loads the type showing (goods at first), page 0. This is also what runs again after a
		// login retry, so the rows land in the list of that type.
		new MyFavouritesTask(this).execute(String.valueOf(type), 0 + "");
	}

	private void initView() {
		setContentView(R.layout.layout_my_favourict);
		listView = (ListView) findViewById(R.id.listView1);
		noResult = findViewById(R.id.no_content);
		noResultText = (TextView) findViewById(R.id.no_data_text);
		title = (TextView) findViewById(R.id.title);
		title.setText(String.format(getResources().getString(
				R.string.title_favourites)));
		btnLeft = (Button) findViewById(R.id.btn_left);
		// showBackBtn comes from BaseActivity; only 0 shows the back button and wires its click.
		if (showBackBtn == 0) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onClick);
		} else
			btnLeft.setVisibility(View.GONE);
		right = (Button) findViewById(R.id.btn_right);
		right.setBackgroundDrawable(SelectorUtil.newSelector(
				MyFavouritesActivity.this, R.drawable.store_list_to_coupon_up,
				R.drawable.store_list_to_coupon_down, -1, -1));

	}

	private void showDeleteDialog(final StoreModel model) {
		String title;
		String message;

		// isOver 1 marks an expired coupon; only the dialog wording changes, and the same delete
		// follows a confirm.
		if (model.isOver == 1) {
			title = "过期提示";
			message = "该优惠券已过期，是否删除?";
		} else {
			title = "删除提示";
			message = "是否删除?";
		}

		// The dialog is built on the hosting tab activity obtained from AppContext.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AppContext.getInstance().getTab(TAB_INDEX));
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new DeleteStoreTask(MyFavouritesActivity.this, model)
								.execute();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	public void deleteResult(int result, StoreModel model) {
		// The adapter holds the same list object as the cache, so removing from the cache and then
		// notifying updates the rows. For example, 3 rows drop to 2, and deleting the last row
		// brings the count to 0 and shows the empty view.
		if (result == 1) {
			Toast.makeText(MyFavouritesActivity.this, "删除成功!", Toast.LENGTH_LONG)
					.show();
			if (type == 1)
				goodsData.remove(model);
			else
				couponData.remove(model);
			adapter.notifyDataSetChanged();
			if (adapter.getCount() == 0) {
				noResult.setVisibility(View.VISIBLE);
				noResultText.setVisibility(View.VISIBLE);
			}
		} else if (result == -1) {
			AppContext.getInstance().setLogin(false);
			new ModuleLoginDialog(AppContext.getInstance().getTab(TAB_INDEX),
					R.style.DialogTheme).show();
		} else
			Toast.makeText(MyFavouritesActivity.this, getString(R.string.del_error), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		setListener();
	}

	public void setListener() {
		right.setOnClickListener(onClick);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StoreModel model = adapter.getItem(position);
				Intent intent;
				// Items whose type is not 1 are treated as coupons; an expired coupon offers
				// deletion instead of opening its detail screen.
				if (model.type == 1) {
					intent = new Intent(MyFavouritesActivity.this,
							Goods_Detial.class);
				} else {
					if (model.isOver == 1) {
						showDeleteDialog(model);
						return;
					} else
						intent = new Intent(MyFavouritesActivity.this,
								Coupon_Detial.class);
				}

				// Both detail screens receive the item converted with toGoodsModel under the key
				// "model".
				intent.putExtra("model", model.toGoodsModel());
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDeleteDialog(adapter.getItem(position));
				// Returning true consumes the gesture, so the click handling does not run too.
				return true;
			}
		});
	}

	public void storeResult(long resultCode, List<StoreModel> data) {
		// After a login failure the code still goes on to render with whatever data came back. A
		// successful login reloads the type shown.
		if (resultCode == -1) {
			AppContext.getInstance().setLogin(false);
			TabLoginDialog dialog = new TabLoginDialog(this,
					R.style.DialogTheme);
			dialog.setOnLoginSuccessListener(new TabLoginDialog.OnLoginSuccessListener() {
				@Override
				public void onLoginSuccess() {
					initData();
				}
			});
			dialog.show();
		}
		// A null or empty page leaves both caches unchanged. For example, with goodsData null, a
		// page of 5 becomes goodsData itself and the adapter is built on it; a later page of 3 is
		// appended, giving 8 rows.
		if (data != null && data.size() > 0) {
			if (type == 1) {
				if (goodsData == null)
					goodsData = data;
				else
					goodsData.addAll(data);

				if (adapter == null)
					adapter = new ListAdapter(goodsData);
				else
					adapter.setData(goodsData);
			} else {
				if (couponData == null)
					couponData = data;
				else
					couponData.addAll(data);

				if (adapter == null)
					adapter = new ListAdapter(couponData);
				else
					adapter.setData(couponData);
			}
		}
		// A null adapter means no type has returned any rows yet.
		if (adapter == null) {
			noResult.setVisibility(View.VISIBLE);
			noResultText.setVisibility(View.VISIBLE);
		} else if (adapter.getCount() > 0) {
			// The adapter is attached to the list only when it has rows; otherwise the empty view
			// is shown.
			listView.setAdapter(adapter);
			noResult.setVisibility(View.GONE);
			noResultText.setVisibility(View.GONE);
		} else {
			noResult.setVisibility(View.VISIBLE);
			noResultText.setVisibility(View.VISIBLE);
		}

		// The title is set again because the type may have changed while the request was running.
		if (type == 1)
			title.setText(getString(R.string.title_favourites));
		else
			title.setText(getString(R.string.title_favourites_coupon));
	}

	class ListAdapter extends BaseAdapter {
		/**
		 * Points at whichever cache is showing; setData swaps the reference and leaves the cached
		 * lists in place.
		 */
		private List<StoreModel> data;
		private ImageLoader imgLoader;

		public ListAdapter(List<StoreModel> data) {
			this.data = data;
			String root = PropertyManager.getInstance().getImagePre();
			// The image loader uses the image URL prefix from PropertyManager and the list image
			// save path from Contact.
			imgLoader = new ImageLoader(root, Contact.getListImgSavePath());
		}

		@Override
		public int getCount() {
			return data.size();
		}

		public List<StoreModel> getData() {
			return data;
		}

		@Override
		public StoreModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are looked up by position, never by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHold hold = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyFavouritesActivity.this).inflate(
						R.layout.module_favourite_list_item_layout, null);
				hold = new ViewHold();
				hold.iconBgLayout = (LinearLayout) convertView
						.findViewById(R.id.item_icon_bg_layout);
				hold.icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				hold.endTimeicon = (ImageView) convertView
						.findViewById(R.id.end_time_icon);
				hold.tipIcon = (ImageView) convertView
						.findViewById(R.id.tip_icon);
				hold.itemText = (TextView) convertView
						.findViewById(R.id.item_text);
				hold.firstPriceText = (TextView) convertView
						.findViewById(R.id.first_price_text);
				hold.firstPriceValue = (TextView) convertView
						.findViewById(R.id.first_price_value);
				hold.nowPriceText = (TextView) convertView
						.findViewById(R.id.now_price_text);
				hold.nowPriceValue = (TextView) convertView
						.findViewById(R.id.now_price_value);
				hold.timeTip = (TextView) convertView
						.findViewById(R.id.timp_tip);
				convertView.setTag(hold);

			} else {
				hold = (ViewHold) convertView.getTag();
			}

			// Rows are reused, so each bind sets every view's visibility and content again instead
			// of relying on what the last item left there.
			hold.iconBgLayout.setBackgroundResource(R.drawable.module_obj_list_item_icon_bg);
			StoreModel model = getItem(position);

			hold.tipIcon.setVisibility(View.VISIBLE);
			// modelType 1 shows the coupon_price badge; setPriceText then adjusts the badge again
			// based on the item type.
			if (model.modelType == 1) {
				hold.tipIcon.setBackgroundResource(R.drawable.coupon_price);
			} else
				hold.tipIcon.setVisibility(View.GONE);

			// When loadImage gives no bitmap, the loading drawable is shown in its place.
			Bitmap bitmap = imgLoader.loadImage(model.detailImg1, this);
			if (bitmap != null)
				hold.icon.setImageBitmap(bitmap);
			else
				hold.icon.setImageResource(R.drawable.loading);
			setPriceText(hold, model);
			return convertView;
		}

		public void setData(List<StoreModel> data) {
			this.data = data;
			this.notifyDataSetChanged();
		}

		class ViewHold {
			LinearLayout iconBgLayout;
			TextView itemText;
			ImageView icon;
			ImageView endTimeicon;
			ImageView tipIcon;
			TextView timeTip;
			TextView firstPriceText;
			TextView firstPriceValue;
			TextView nowPriceText;
			TextView nowPriceValue;
		}

		/**
		 * Goods (type 1) with modelType 0 show a single price line using oldPrice. Other goods
		 * show a struck-through original price, the current price, the end date and the badge. Any
		 * other type shows the name and end date, plus the expiry icon when isOver is not 0.
		 */
		private void setPriceText(ViewHold hold, StoreModel model) {
			if (model.type == 1) {
				hold.firstPriceText.setVisibility(View.VISIBLE);
				hold.firstPriceValue.setVisibility(View.VISIBLE);
				hold.endTimeicon.setVisibility(View.GONE);
				if (model.modelType == 0) {
					hold.firstPriceText.setText("现价:");
					hold.firstPriceValue.setText(model.oldPrice
							+ getString(R.string.RMB));
					hold.nowPriceText.setVisibility(View.GONE);
					hold.nowPriceValue.setVisibility(View.GONE);
					hold.timeTip.setVisibility(View.GONE);
					hold.tipIcon.setVisibility(View.GONE);
				} else {
					hold.nowPriceText.setVisibility(View.VISIBLE);
					hold.nowPriceValue.setVisibility(View.VISIBLE);
					hold.timeTip.setVisibility(View.VISIBLE);
					hold.tipIcon.setVisibility(View.VISIBLE);

					hold.firstPriceText.setText("原价:");
					SpannableString string = new SpannableString(model.oldPrice
							+ getString(R.string.RMB));
					// The strike covers only the characters of oldPrice, not the currency suffix;
					// for an oldPrice of "25.00" it spans 0 to 5.
					string.setSpan(new StrikethroughSpan(), 0,
							model.oldPrice.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					hold.firstPriceValue.setText(string);

					hold.tipIcon.setBackgroundResource(R.drawable.coupon_price);
				}
				// The current price text is filled in even when those views were just hidden for
				// modelType 0.
				hold.nowPriceText.setText("现价:");
				hold.nowPriceValue.setText(model.price
						+ getString(R.string.RMB));

				// endTime is trimmed and cut at the first space, so a value with a time after the
				// date keeps only the date part.
				hold.timeTip.setText("截止日期:" + model.endTime.trim().split(" ")[0]);
				hold.itemText.setText(model.name);
			} else {
				hold.itemText.setText(model.name);
				hold.firstPriceText.setVisibility(View.GONE);
				hold.firstPriceValue.setVisibility(View.GONE);
				hold.nowPriceText.setVisibility(View.GONE);
				hold.nowPriceValue.setVisibility(View.GONE);
				hold.tipIcon.setVisibility(View.GONE);
				hold.timeTip.setVisibility(View.VISIBLE);

				hold.timeTip.setText("截止日期:" + model.endTime.trim().split(" ")[0]);
				if(model.isOver == 0)
					hold.endTimeicon.setVisibility(View.GONE);
				else
					hold.endTimeicon.setVisibility(View.VISIBLE);
			}

		}
		
	}

}
