/*
 * Shows the user's shopping cart as a list, lets them change quantities or delete items, and sends
 * the items on to an order screen. Each resume starts a ShoppingCartTask. The list comes in
 * through initDataResult, which builds the ListAdapter once and afterwards only swaps its data.
 * The adapter keeps its own map of quantities keyed by item id, separate from each model's count.
 * The edit buttons, the input watcher and calculateTotals all read or write that map, and toOrder
 * copies it back into the models before they are parcelled.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.order.SubmitMoreOrder;
import cn.ixritia.mmi.online.apk1590.module.task.DeleteShoppingCarTask;
import cn.ixritia.mmi.online.apk1590.module.task.ShoppingCartTask;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.SimpleCommonDialog;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.util.DoubleUtil;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShoppingCartActivity extends BaseActivity {

	private ListView listView;

	private Button btnLeft;
	private Button btnRight;
	private TextView goodsTypeCountText;
	private TextView totalMoneyText;
	private Button toOrder;
	private RelativeLayout bottom;
	private View noResult;

	/**
	 * True while edit mode is on. getView shows the quantity controls only then, and setRightBtn
	 * is the only method that changes it.
	 */
	private boolean isEdit = false;

	/**
	 * Filled by calculateTotals and shown by initBottomValue. goodsCount sums quantities, not
	 * distinct items: two rows with counts 2 and 1 give 3.
	 */
	private int goodsCount;
	private Double totalMoney;

	/**
	 * Null until the first non-empty result reaches initDataResult, so most callers check it
	 * before use.
	 */
	private ListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_result_shopping_cart);
		initView();
	}

	private void initView() {
		TextView mTitle = (TextView) findViewById(R.id.title);
		// Uses the inherited model's name when one is set, otherwise the default cart title.
		String title = model != null ? model.name : getString(R.string.title_shopping_cart);
		mTitle.setText(title);

		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		initRightBtn();

		bottom = (RelativeLayout) findViewById(R.id.bottom_layout);
		goodsTypeCountText = (TextView) bottom.findViewById(R.id.total_goods_type_count);
		totalMoneyText = (TextView) bottom.findViewById(R.id.total_money);
		toOrder = (Button) bottom.findViewById(R.id.to_order);
		toOrder.setBackgroundDrawable(SelectorUtil.newSelector(this, R.drawable.shopping_car_to_order_up, R.drawable.shopping_car_to_order_down, -1, -1));

		listView = (ListView) findViewById(R.id.listView1);
		noResult = findViewById(R.id.no_content);

		setListener();
	}

	/**
	 * Style 0 labels the button with text. Style 1 instead gives it a pressed/unpressed selector
	 * whose drawables are looked up by name at runtime.
	 */
	private void initRightBtn() {
		switch (Contact.style) {
			case -1:
				System.exit(-1);
				break;
			case 0:
				btnRight.setText(getString(R.string.shopping_car_edit));
				break;
			case 1:
				int up = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_edit_up");
				int down = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_edit_down");
				btnRight.setBackgroundDrawable(SelectorUtil.newSelector(this, up, down, -1, -1));
				break;
		}
	}

	private void setListener() {
		// Only a showBackBtn of 0 shows the back button. Pressing it closes the keyboard and asks
		// the tab at TAB_INDEX to step back.
		if (showBackBtn == 0) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					closeSoftKeyboard();
					AppContext.getInstance().getTab(TAB_INDEX).backProgress();
				}
			});
		} else {
			btnLeft.setVisibility(View.GONE);
		}

		toOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toOrder();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles edit mode, then recomputes totals and redraws, so every row shows or
				// hides its quantity controls to match the new mode.
				setRightBtn();
				calculateTotals();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the product detail screen, passing the row's product under the "model"
				// extra.
				ShoppingCarModel model = adapter.getItem(position);
				Intent intent = new Intent(ShoppingCartActivity.this, Goods_Detial.class);
				intent.putExtra("model", model.product);
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDeleteDialog(adapter.getItem(position));
				// Returning true consumes the long click, so the item click does not fire too.
				return true;
			}
		});
	}

	/**
	 * Asks before deleting. A product whose isOver is 1 gets its own title and message. Confirming
	 * dismisses the dialog and starts DeleteShoppingCarTask for that model.
	 */
	private void showDeleteDialog(final ShoppingCarModel model) {
		String title;
		String message;

		if (model.product.isOver == 1) {
			title = "过期提示";
			message = "该产品已过期，是否删除?";
		} else {
			title = "删除提示";
			message = "是否删除?";
		}

        // The dialog is built on the tab returned by getTab(TAB_INDEX), not on this activity.
        final SimpleCommonDialog dialog = new SimpleCommonDialog(AppContext.getInstance().getTab(TAB_INDEX));
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setPositive("确认");
        dialog.setPosListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				dialog.dismiss();
				new DeleteShoppingCarTask(ShoppingCartActivity.this, model).execute();

            }
        });
        dialog.setNegative("取消");
        dialog.setNegListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

	}

	/**
	 * Flips edit mode and swaps the right button's look. Leaving edit mode always works. Entering
	 * it needs at least one row; otherwise only a toast appears and isEdit stays false. Styles 0
	 * and 1 break out of the switch into the selector code below, so style 0 gets both a text
	 * label and a new background. Any other style returns before the background is set, with
	 * isEdit already changed.
	 */
	private void setRightBtn() {
		if (isEdit) {// editing

			isEdit = false;

			switch (Contact.style) {
				case -1:
					System.exit(-1);
					break;
				case 0:
					btnRight.setText(getString(R.string.shopping_car_edit));
					break;
				case 1:
					break;
				default:
					return;

			}
			int up = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_edit_up");
			int down = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_edit_down");
			btnRight.setBackgroundDrawable(SelectorUtil.newSelector(this, up, down, -1, -1));

		} else {

			if (adapter != null && adapter.getCount() != 0) {
				isEdit = true;

				switch (Contact.style) {
					case -1:
						System.exit(-1);
						break;
					case 0:
						btnRight.setText(getString(R.string.confirm));
						break;
					case 1:
						break;
					default:
						return;

				}
				int up = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_save_up");
				int down = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_save_down");
				btnRight.setBackgroundDrawable(SelectorUtil.newSelector(this, up, down, -1, -1));
			} else {
				Toast.makeText(this, getString(R.string.shopping_car_mepty), Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Binds cart items to rows. counts holds the edited quantity for each item id, seeded from
	 * each model's count. The map outlives data refreshes, so on-screen edits survive a reload.
	 */
	private class ListAdapter extends BaseAdapter {

		private ImageLoader imgLoader;

		private ArrayList<ShoppingCarModel> data;
		private Map<Long, Integer> counts;

		public ListAdapter(ArrayList<ShoppingCarModel> data) {
			this.data = data;
			String preImgUrl = PropertyManager.getInstance().getImagePre();
			imgLoader = new ImageLoader(preImgUrl, Contact.getListImgSavePath());
			counts = new HashMap<Long, Integer>();
			for (ShoppingCarModel m : data) {
				counts.put(m.id, m.count);
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		public ArrayList<ShoppingCarModel> getDatas() {
			return data;
		}

		@Override
		public ShoppingCarModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not cart ids; getItem(position).id gives the cart id.
			return position;
		}

		/**
		 * Returns the edited quantity for a cart id from counts. The constructor and setData add
		 * an entry for every model they receive.
		 */
		public int getModelCount(long id) {
			if (counts != null) {
				return counts.get(id);
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold;
			// Views are inflated and looked up only for a new row. Recycled rows reuse the
			// ViewHold stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.module_shopping_cart_list_item_layout, null);
				hold = new ViewHold(convertView);
				hold.iconBgLayout = (LinearLayout) convertView.findViewById(R.id.item_icon_bg_layout);
				hold.icon = (ImageView) convertView.findViewById(R.id.item_icon);
				hold.isOver = (ImageView) convertView.findViewById(R.id.isVoer);
				hold.itemText = (TextView) convertView.findViewById(R.id.item_text);
				hold.nowPriceText = (TextView) convertView.findViewById(R.id.now_price_text);
				hold.nowPriceValue = (TextView) convertView.findViewById(R.id.now_price_value);
				hold.count_text = (TextView) convertView.findViewById(R.id.model_count);
				hold.attr = (TextView) convertView.findViewById(R.id.model_attr);

				hold.bottom = (RelativeLayout) convertView.findViewById(R.id.edit_layout);
				hold.minus = (Button) convertView.findViewById(R.id.count_minus);
				hold.plus = (Button) convertView.findViewById(R.id.count_plus);
				hold.delete = (Button) convertView.findViewById(R.id.to_delete);
				hold.minus.setBackgroundDrawable(SelectorUtil.newSelector(ShoppingCartActivity.this, R.drawable.order_page_edit_count_minus_up, R.drawable.order_page_edit_count_minus_down, -1, -1));
				hold.plus.setBackgroundDrawable(SelectorUtil.newSelector(ShoppingCartActivity.this, R.drawable.order_page_edit_count_plus_up, R.drawable.order_page_edit_count_plus_down, -1, -1));
				hold.delete.setBackgroundDrawable(SelectorUtil.newSelector(ShoppingCartActivity.this, R.drawable.order_delete_up, R.drawable.order_delete_down, -1, -1));

				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			/*************** 设置背景 **************/
			hold.iconBgLayout.setBackgroundResource(R.drawable.module_obj_list_item_icon_bg);
			/****************************************/

			final ShoppingCarModel item = getItem(position);
			// The holder's id and limit must be set before the input text changes further down.
			// The input's watcher writes counts using these two fields, so a recycled row would
			// otherwise update the item it showed before.
			hold.id = item.id;
			hold.limit = item.product.limit;

			// When loadImage returns no bitmap, the loading placeholder is shown instead.
			Bitmap bitmap = imgLoader.loadImage(item.product.detailImg, this);
			if (bitmap != null) {
				hold.icon.setImageBitmap(bitmap);
			} else {
				hold.icon.setImageResource(R.drawable.loading);
			}
			if (item.product.isOver == 1) {
				hold.isOver.setVisibility(View.VISIBLE);
			} else {
				hold.isOver.setVisibility(View.GONE);
			}
			hold.itemText.setText(item.name);

			hold.nowPriceText.setText("现价:");
			// Type 0 shows oldPrice and any other type shows price. calculateTotals follows the same
			// rule, so the row and the total agree.
			if(item.product.type==0){
				hold.nowPriceValue.setText(item.product.oldPrice + getResources().getString(R.string.RMB));
			}else{
				hold.nowPriceValue.setText(item.product.price + getResources().getString(R.string.RMB));
			}

			// The label reads from counts, not item.count, so it reflects quantities edited on
			// this screen.
			hold.count_text.setText(getString(R.string.order_submit_page_goods_count)+String.valueOf(counts.get(item.id)));
			hold.attr.setText(item.atts_name);

			if (isEdit) {
				hold.bottom.setVisibility(View.VISIBLE);
				// Setting the input's text fires the holder's watcher, which writes back into
				// counts. A stored 0 clears the field, and the watcher then stores 1. A count
				// above the limit is shown as the limit and stored back: with limit 5 and a stored
				// 6, the field shows 5 and counts holds 5.
				int modelCount = counts.get(item.id);
				if (modelCount == 0) {
					hold.input.setText("");
				} else if (modelCount > item.product.limit) {
					hold.input.setText(String.valueOf(item.product.limit));
					counts.put(item.id, item.product.limit);
				} else {
					hold.input.setText(String.valueOf(modelCount));
				}
				// Minus never goes below 1: at 1 it does nothing, and at 3 it stores 2 and
				// redraws.
				hold.minus.setOnClickListener(new View.OnClickListener() {

					long id = item.id;

					@Override
					public void onClick(View v) {
						int modelCount = counts.get(id);
						if (modelCount <= 1) {

						} else {
							modelCount -= 1;
							counts.put(id, modelCount);
							adapter.notifyDataSetChanged();
						}
					}
				});
				// Plus stops only at Integer.MAX_VALUE, not at the product limit. The redraw it
				// triggers clamps the value: with limit 5, pressing plus at 5 stores 6, then the
				// next getView writes 5 back.
				hold.plus.setOnClickListener(new View.OnClickListener() {

					long id = item.id;

					@Override
					public void onClick(View v) {
						int modelCount = counts.get(id);
						if (modelCount >= Integer.MAX_VALUE) {

						} else {
							modelCount += 1;
							counts.put(id, modelCount);
							adapter.notifyDataSetChanged();
						}
					}
				});
				// Deletes at once, without the confirm dialog that the long press shows.
				hold.delete.setOnClickListener(new View.OnClickListener() {

					ShoppingCarModel model = item;

					@Override
					public void onClick(View v) {
						new DeleteShoppingCarTask(ShoppingCartActivity.this, model).execute();
					}
				});
			} else {
				hold.bottom.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Replaces the list but keeps existing counts, so quantities edited before a reload stay.
		 * Only ids not yet in counts are seeded from the new models, and ids that no longer appear
		 * stay in the map.
		 */
		public void setData(ArrayList<ShoppingCarModel> data) {
			this.data = data;
			// items new to the cart need a count entry too
			for (ShoppingCarModel m : data) {
				if (!counts.containsKey(m.id)) {
					counts.put(m.id, m.count);
				}
			}
			this.notifyDataSetChanged();
		}

		class ViewHold {

			LinearLayout iconBgLayout;
			ImageView icon;
			ImageView isOver;
			TextView itemText;
			TextView nowPriceText;
			TextView nowPriceValue;
			TextView count_text;
			TextView attr;
			RelativeLayout bottom;
			Button minus;
			Button plus;
			Button delete;
			EditText input;
			long id;
			int limit;

			/**
			 * The watcher is attached once per inflated row. On each edit it reads id and limit
			 * from this holder, so it follows whichever item the row currently shows.
			 */
			public ViewHold(View view) {

				input = (EditText) view.findViewById(R.id.count_input);
				input.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(final Editable s) {
						// Clearing the field stores 1, not 0, and a count above the product limit
						// stores the limit. Non-numeric text makes parseInt throw.
						if (s.length() == 0) {
							counts.put(id, 1);
						} else {
							int newCount = Integer.parseInt(s.toString());
							counts.put(id, Math.min(newCount, limit));
						}
					}
				});
			}

		}

		/**
		 * Removes the model from data by object equality and from counts by id, then redraws.
		 */
		public void remove(ShoppingCarModel model) {
			data.remove(model);
			counts.remove(model.id);
			notifyDataSetChanged();
		}
	}

	/**
	 * A null or empty result shows the no-content view and hides the list and the bottom bar.
	 * Otherwise the adapter is created on the first call and updated on later ones, then the
	 * totals are recomputed.
	 */
	public void initDataResult(ArrayList<ShoppingCarModel> result) {
		if (result != null && result.size() > 0) {
			noResult.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new ListAdapter(result);
				listView.setAdapter(adapter);
			} else {
				adapter.setData(result);
			}
			calculateTotals();
		} else {
			noResult.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * For each item, multiplies the quantity in counts by the unit price shown in its row; the
	 * price string is parsed as a float. With no items, it switches to the no-content view, which
	 * is how the screen empties after the last delete.
	 */
	private void calculateTotals() {
		if (adapter != null && adapter.getDatas() != null && adapter.getDatas().size() != 0) {
			totalMoney = 0d;
			goodsCount = 0;
			for (ShoppingCarModel m : adapter.getDatas()) {
				int count = adapter.getModelCount(m.id);
				float price = 0;
				if(m.product.type==0){
					price = Float.parseFloat(m.product.oldPrice);
				}else{
					price = Float.parseFloat(m.product.price);
				}
				// The sum is price times quantity for each item, e.g. 12.5 × 2 + 3 × 1 = 28.
				totalMoney += price*count;
				goodsCount += count;
			}
			initBottomValue();
		} else {
			noResult.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles a delete outcome code. 1 removes the row and refreshes the totals. -1 asks the user
	 * to log in again through ModuleLoginDialog. Any other code shows a failure toast.
	 */
	public void deleteResult(int result, ShoppingCarModel model) {
		if (result == 1) {
			Toast.makeText(this, "删除成功!", Toast.LENGTH_LONG).show();
			adapter.remove(model);
			calculateTotals();
		} else if (result == -1) {
			Toast.makeText(this, getString(R.string.relogin), Toast.LENGTH_LONG).show();
			ModuleLoginDialog dialog = new ModuleLoginDialog(AppContext.getInstance().getTab(TAB_INDEX), R.style.DialogTheme);
			dialog.show();
		} else {
			Toast.makeText(this, "删除失败", Toast.LENGTH_LONG).show();
		}
	}

	private void initBottomValue() {
		// goodsCount fills the count placeholder. totalMoney is passed through
		// DoubleUtil.praseDouble with 2 before it fills the money placeholder.
		goodsTypeCountText.setText(getString(R.string.order_goods_count_param, goodsCount));
		totalMoneyText.setText(getString(R.string.order_goods_money, DoubleUtil.praseDouble(totalMoney, 2)));
	}

	private void initData() {
		new ShoppingCartTask(this, true).execute();
	}

	/**
	 * Copies each edited quantity from counts into its model's count, then sends the list to
	 * SubmitMoreOrder as a parcelable extra. With no adapter yet, it does nothing.
	 */
	private void toOrder() {
		if (adapter != null) {
			if (adapter.getCount() == 0) {
				Toast.makeText(this, getString(R.string.shopping_car_mepty), Toast.LENGTH_LONG).show();
			} else {
				ArrayList<ShoppingCarModel> datas = adapter.getDatas();
				for (ShoppingCarModel m : datas) {
					m.count = adapter.getModelCount(m.id);
				}

				Intent intent = new Intent(this, SubmitMoreOrder.class);
				intent.putParcelableArrayListExtra("data", adapter.getDatas());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		// Reloads the cart each time the screen comes back, for example after returning from the
		// detail or order screen.
		super.onResume();
		initData();
	}
}
