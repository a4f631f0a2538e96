/*
 * Shows the signed-in user's orders under three tabs, each backed by its own lazily created
 * OrderAdapter and its own paged list. Selecting a tab sets currentType and either starts a
 * GetOrderTask for page 0 behind a centred spinner or, once that tab's adapter exists, puts the
 * shared ListView into mainLayout with that adapter. dataResult takes each page for the tab given
 * by cateId and creates or extends that tab's adapter, while scrolling to the bottom asks for the
 * next page through nextPage. pageIndex, isLoading and the three adapters are all kept per tab,
 * and tapping a row opens OrderDetial, whose cancel result moves the order from tab 0 to tab 1.
 */
package cn.ixritia.mmi.online.apk1590.module.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.module.model.OrderModel;
import cn.ixritia.mmi.online.apk1590.module.task.GetOrderTask;
import cn.ixritia.mmi.online.apk1590.ui.dialog.LoginDialog;

import java.util.List;

public class MyOrders extends BaseActivityFull implements View.OnClickListener {

	/** 记录当前页面类型，0-"待审核"，1-"已取消"，2-"已完成" */
	private int currentType = 0;

	private TextView tab0, tab1, tab2;

	private Button back;
	private RelativeLayout mainLayout;

	/**
	 * Last page number requested per tab. The first load asks for page 0 without touching this
	 * array, so the pre-increment in nextPage makes the first scroll-triggered request ask for
	 * page 1.
	 */
	private int[] pageIndex = { 0, 0, 0 };
	// 加载完成标记
	private boolean[] isLoading = { false, false, false };

	private ListView listView;
	/**
	 * Position of the last row on screen, refreshed by onScroll and compared with the adapter
	 * count when scrolling stops.
	 */
	private int lastVisibileItem;

	/**
	 * Inflated once in initNoData and reused for every tab that has nothing to show.
	 */
	private View noDataPage;

	private OrderAdapter adapter0, adapter1, adapter2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_orders);
		initView();
		setListener();

		// Orders load only once the user is logged in; otherwise tab 0 is loaded from the dialog's
		// success callback, so nothing loads until that callback fires.
		if (AppContext.getInstance().isLogin()) {
			initTab0();
		} else {
			LoginDialog loginDialog = new LoginDialog(this, R.style.DialogTheme);
			loginDialog.setOnLoginSuccessListener(new LoginDialog.OnLoginSuccessListener() {
				@Override
				public void onLoginSuccess() {
					initTab0();
				}
			});
			loginDialog.show();
		}
	}

	private void initView() {

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getString(R.string.my_order));
		back = (Button) findViewById(R.id.back_btn);
		tab0 = (TextView) findViewById(R.id.checking);
		tab0.setBackgroundResource(R.drawable.type_detial_tab_down);
		tab1 = (TextView) findViewById(R.id.canceled);
		tab1.setBackgroundResource(R.drawable.type_detial_tab_up);
		tab2 = (TextView) findViewById(R.id.done);
		tab2.setBackgroundResource(R.drawable.type_detial_tab_up);
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrders.this.finish();
			}
		});
		tab0.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three tabs are first reset to the up background, so only the clicked tab ends up
		// with the down background.
		tab0.setBackgroundResource(R.drawable.type_detial_tab_up);
		tab1.setBackgroundResource(R.drawable.type_detial_tab_up);
		tab2.setBackgroundResource(R.drawable.type_detial_tab_up);
		switch (v.getId()) {
		case R.id.checking:
			currentType = 0;
			tab0.setBackgroundResource(R.drawable.type_detial_tab_down);
			initTab0();
			break;
		case R.id.canceled:
			currentType = 1;
			tab1.setBackgroundResource(R.drawable.type_detial_tab_down);
			initTab1();
			break;
		case R.id.done:
			currentType = 2;
			tab2.setBackgroundResource(R.drawable.type_detial_tab_down);
			initTab2();
			break;
		}
	}

	/**
	 * The task is built with currentType rather than a fixed 0, so currentType must already be 0
	 * here; onCreate relies on its initial value and onClick sets it before calling.
	 */
	private void initTab0() {
		if (adapter0 == null) {
			GetOrderTask task = new GetOrderTask(this, currentType);
			task.execute(String.valueOf(0));
			ProgressBar spinner = new ProgressBar(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The spinner replaces whatever mainLayout held, including a list showing another tab,
			// until dataResult delivers the first page.
			mainLayout.removeAllViews();
			mainLayout.addView(spinner, params);
		} else {
			// A cached adapter means the tab was loaded before, so the list is shown at once with
			// no new request. initNoData then swaps in the empty view if that adapter has since
			// been emptied.
			initPage();
			listView.setAdapter(adapter0);
			initNoData();
		}
	}

	/**
	 * Same flow as initTab0, for tab 1.
	 */
	private void initTab1() {
		if (adapter1 == null) {
			GetOrderTask task = new GetOrderTask(this, currentType);
			task.execute(String.valueOf(0));
			ProgressBar spinner = new ProgressBar(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mainLayout.removeAllViews();
			mainLayout.addView(spinner, params);
		} else {
			initPage();
			listView.setAdapter(adapter1);
			initNoData();
		}
	}

	/**
	 * Same flow as initTab0, for tab 2.
	 */
	private void initTab2() {
		if (adapter2 == null) {
			GetOrderTask task = new GetOrderTask(this, currentType);
			task.execute(String.valueOf(0));
			ProgressBar spinner = new ProgressBar(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mainLayout.removeAllViews();
			mainLayout.addView(spinner, params);
		} else {
			initPage();
			listView.setAdapter(adapter2);
			initNoData();
		}
	}

	/**
	 * Puts the one shared ListView into mainLayout at full size; the caller sets the adapter
	 * afterwards.
	 */
	private void initPage() {
		initListView();
		mainLayout.removeAllViews();
		mainLayout.addView(listView, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 返回当前页面类型对应的适配器
	 */
	private OrderAdapter getAdapter() {
		// Returns null for a tab whose first non-empty page has not arrived, and initNoData treats
		// that as no data.
		switch (currentType) {
		case 0:
			return adapter0;
		case 1:
			return adapter1;
		case 2:
			return adapter2;
		default:
			return null;
		}
	}

	private void initListView() {
		// The ListView and its listeners are created once and kept across tab switches, so the
		// listeners read currentType when each event happens rather than fixing a tab.
		if (listView == null) {
			listView = new ListView(this);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					long orderId = -1;
					// Only tab 0 records currentModel, so onActivityResult can move only orders
					// opened from tab 0; the other tabs just pass the id on.
					if (currentType == 0) {
						orderId = adapter0.getItemId(position);
						currentModel = adapter0.getItem(position);
					} else if (currentType == 1) {
						orderId = adapter1.getItemId(position);
					} else if (currentType == 2) {
						orderId = adapter2.getItemId(position);
					}

					Intent intent = new Intent(MyOrders.this, OrderDetial.class);
					intent.putExtra("id", orderId);
					// Request code 1; the result arrives in onActivityResult, which acts on the
					// returned Intent without checking the code.
					startActivityForResult(intent, 1);
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Index of the last visible row: a first visible row of 15 with 5 rows visible
					// gives 19.
					lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Loads more when scrolling comes to rest with the last row in view. With 20
					// rows, lastVisibileItem 19 plus 1 equals the count of 20, so nextPage runs.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibileItem + 1 == getAdapter().getCount()) {
						nextPage();
					}
				}
			});
		}
	}

	private OrderModel currentModel;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when an Intent came back, and a missing cancel extra is read as true as well.
		if (data != null && data.getBooleanExtra("cancel", true)) {
			if (currentModel != null) {
				// Moves the cancelled order out of the first tab; the "cancelled" tab gets it only
				// if that tab has already been loaded.
				adapter0.getData().remove(currentModel);
				adapter0.notifyDataSetChanged();

				if (adapter1 != null) {
					// State 5 makes getView show the order_state_4 text for this row in the
					// cancelled tab.
					currentModel.state = 5;
					adapter1.getData().add(currentModel);
				}
			}
		}
	}

	/**
	 * 初始化无数据页面
	 */
	private void initNoData() {
		// Shows the empty page when there is no list yet, no adapter for the current tab, or an
		// adapter with zero rows; otherwise mainLayout is left as it is.
		if (listView == null || getAdapter() == null
				|| getAdapter().getCount() == 0) {
			if (noDataPage == null) {
				noDataPage = getLayoutInflater().inflate(R.layout.no_data_page,
						null);
			}

			mainLayout.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mainLayout.addView(noDataPage, params);
		}
	}

	private void nextPage() {
		// isLoading blocks a second request while one is pending. It stays true after a short or
		// empty page, which ends paging for that tab, and only a full page of 20 clears it in
		// dataResult.
		if (!isLoading[currentType]) {
			pageIndex[currentType]++;
			GetOrderTask task = new GetOrderTask(this, currentType);
			task.execute(String.valueOf(pageIndex[currentType]));
			isLoading[currentType] = true;
		}
	}

	/**
	 * Callback from GetOrderTask; results are filed under cateId, the tab that asked for them, and
	 * shown only while that tab is still selected.
	 */
	public void dataResult(int cateId, List<OrderModel> list) {
		if (list != null && list.size() > 0) {
			if (cateId == 0) {
				if (adapter0 == null) {
					// The first non-empty page creates the adapter and, while its tab is selected,
					// calls initTabN again, which now takes the cached-adapter branch and shows the list.
					adapter0 = new OrderAdapter(list);
					if (cateId == currentType) {
						initTab0();
					}
				} else {
					adapter0.getData().addAll(list);
					adapter0.notifyDataSetChanged();
				}
			} else if (cateId == 1) {
				if (adapter1 == null) {
					adapter1 = new OrderAdapter(list);
					if (cateId == currentType) {
						initTab1();
					}
				} else {
					adapter1.getData().addAll(list);
					adapter1.notifyDataSetChanged();
				}
			} else {
				if (adapter2 == null) {
					adapter2 = new OrderAdapter(list);
					if (cateId == currentType) {
						initTab2();
					}
				} else {
					adapter2.getData().addAll(list);
					adapter2.notifyDataSetChanged();
				}
			}

			// A page of fewer than 20 orders is taken as the last one: a page of 20 reopens
			// paging, while a page of 7 closes it.
			if (list.size() < 20) {
				isLoading[cateId] = true;
			} else {
				isLoading[cateId] = false;
			}
		} else {
			// An empty or null page also ends paging for the tab. The empty view is shown only
			// while that tab is on screen, because the user may have switched to another tab
			// meanwhile.
			isLoading[cateId] = true;
			if (cateId == currentType) {
				initNoData();
			}
		}

	}

	/**
	 * Keeps the list it is given as its own data, and getData returns that same list, so
	 * dataResult and onActivityResult change the rows in place and then notify.
	 */
	class OrderAdapter extends BaseAdapter {

		private List<OrderModel> data;

		public OrderAdapter(List<OrderModel> data) {
			super();
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		public List<OrderModel> getData() {
			return data;
		}

		@Override
		public OrderModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are order ids, which the item click passes to OrderDetial as the id extra.
			return data.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold = null;
			// A row is inflated only when no recycled view is offered. The ViewHold stored in the
			// tag saves repeated findViewById calls when a row is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyOrders.this).inflate(
						R.layout.my_order_info_item, null);
				hold = new ViewHold();
				hold.index = (TextView) convertView
						.findViewById(R.id.order_index);
				hold.count = (TextView) convertView
						.findViewById(R.id.order_goods_count);
				hold.money = (TextView) convertView
						.findViewById(R.id.order_total_money);
				hold.buyType = (TextView) convertView
						.findViewById(R.id.order_type);
				hold.state = (TextView) convertView
						.findViewById(R.id.order_state);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			OrderModel model = getItem(position);
			hold.index.setText(getString(R.string.order_index)
					+ model.orderIndex);
			hold.count.setText(getString(R.string.order_submit_page_goods_count)
					+ model.goodsCount);
			hold.money.setText(getString(R.string.order_total_money)
					+ model.totalMoney + getString(R.string.RMB));
			hold.buyType.setText(getString(R.string.order_buy_type));

			String state = "";
			// State codes 1 to 5 map to order_state_0 through order_state_4; any other value shows
			// only the label.
			switch (model.state) {
			case 1:
				state = getString(R.string.order_state_0);
				break;
			case 2:
				state = getString(R.string.order_state_1);
				break;
			case 3:
				state = getString(R.string.order_state_2);
				break;
			case 4:
				state = getString(R.string.order_state_3);
				break;
			case 5:
				state = getString(R.string.order_state_4);
				break;
			}
			hold.state.setText(getString(R.string.order_state) + state);

			return convertView;
		}

		/**
		 * Holds the text views of one row and is kept as that row's tag.
		 */
		class ViewHold {
			TextView index;
			TextView count;
			TextView money;
			TextView buyType;
			TextView state;
		}

	}
}
