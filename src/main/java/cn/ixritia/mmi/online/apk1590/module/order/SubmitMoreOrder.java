/*
 * Checkout page that submits several shopping-car entries in one order. It takes the entry list
 * from the intent and shows it in a list sized to fit all rows. It totals quantities and prices
 * and resolves a delivery address, either the stored default or one returned by the address
 * picker. On submit it packs seven strings for `SubmitMoreOrderTask`. The public methods
 * `submitSuccess`, `submitError` and `submitReLogin` handle the three outcomes of a submission.
 * `initPageValue` and `initTotalValue` redraw the totals.
 */
package cn.ixritia.mmi.online.apk1590.module.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.AddressModel;
import cn.ixritia.mmi.online.apk1590.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk1590.module.adapter.OrderAdapter;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.task.SubmitMoreOrderTask;
import cn.ixritia.mmi.online.apk1590.ui.activity.MyAddressActivity;
import cn.ixritia.mmi.online.apk1590.ui.dialog.LoginDialogFull;
import cn.ixritia.mmi.online.framework.util.DoubleUtil;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

import java.util.List;

public class SubmitMoreOrder extends BaseActivityFull {
	private RadioGroup typeGroup;

	private ListView listView;
	private OrderAdapter adapter;
	private EditText ps;
	private TextView address, tel_and_postNumber;
	private AddressModel addr;
	private TextView goodsTotalCount;
	private TextView goodsTotalPrice;
	private TextView goodsTrafficPrice;
	private TextView orderTotalPrice;
	/**
	 * Sum of the adapter's per-entry quantities, recomputed by `initPageValue` and passed on to
	 * `OrderSuccess`.
	 */
	private int goodsCount = 0;
	private Button submit;
	private List<ShoppingCarModel> data;
	/**
	 * Goods subtotal only; the delivery fee is added when displayed and is sent separately.
	 */
	private double totalMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_more_order_to_submit_layout);
		// The `init*View` steps look up the views first, because `initData` and `initPageValue`
		// write to them; `initData` must therefore run last.
		initTitle();
		initTotalNumView();
		initPostTypeView();
		initCustomerLinkView();
		initPsView();
		initData();
	}

	private void initData() {
		// `initPageValue` and `getSubmitInfo` iterate this list, so the "data" extra has to be
		// set.
		data = getIntent().getParcelableArrayListExtra("data");
		adapter = new OrderAdapter(this, data);
		listView.setAdapter(adapter);
		// Sizes the list to fit all of its rows, so it sits inside the page's ScrollView without
		// scrolling on its own.
		setListViewHeightBasedOnChildren(listView);
		initPageValue();
		setListener();
	}

	private void initPsView() {
		ps = (EditText) findViewById(R.id.ps_input);
		submit = (Button) findViewById(R.id.submit_order);
		submit.setBackgroundDrawable(SelectorUtil.newSelector(this,
				R.drawable.goods_add_to_shoppingcar_btn_up,
				R.drawable.goods_add_to_shoppingcar_btn_down, -1, -1));
		setSubmitListener();
	}

	private void initCustomerLinkView() {
		address = (TextView) findViewById(R.id.add_customer_info);
		// The prompt is wrapped in em/u tags and rendered by `Html.fromHtml`. It stays on screen
		// until `setAddressViewValue` replaces it with a real address.
		String temp = "<em><u>"
				+ getString(R.string.order_submit_page_add_customer_info)
				+ "</u></em>";
		address.setText(Html.fromHtml(temp));
		tel_and_postNumber = (TextView) findViewById(R.id.customer_addr_tel);
		setAddAddress();
		// The default address for the current user may be null; in that case the prompt stays in
		// place.
		addr = PropertyManager.getInstance().getDefaultAddressModel(
				PropertyManager.getInstance().getUserID());
		setAddressViewValue();
	}

	private void initPostTypeView() {
		listView = (ListView) findViewById(R.id.goods_list);
		typeGroup = (RadioGroup) findViewById(R.id.time_type_group);
	}

	private void initTotalNumView() {
		goodsTotalCount = (TextView) findViewById(R.id.goods_sum_num);
		goodsTotalPrice = (TextView) findViewById(R.id.total_price);
		goodsTrafficPrice = (TextView) findViewById(R.id.traffic_price);
		orderTotalPrice = (TextView) findViewById(R.id.order_total_price);

	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.order_submit_page_title));
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void setAddressViewValue() {
		// A null address leaves both views as they are.
		if (addr != null) {
			address.setText(addr.linker + "," + addr.area + "," + addr.address);
			tel_and_postNumber.setText(getString(R.string.tel) + addr.phone
					+ "," + getString(R.string.post_num) + addr.postcode);
			tel_and_postNumber.setVisibility(View.VISIBLE);
		}
	}

	public void initPageValue() {
		// Both totals are reset before summing, so that calling this again does not add to earlier
		// values.
		totalMoney = 0;
		goodsCount = 0;
		for (ShoppingCarModel sc : data) {
			int count = adapter.getGoodsCount(sc.id);
			// Items of type 0 are charged at `oldPrice` and all others at `price`, each parsed
			// from a string. For example, price "12.5" with count 2 adds 25.0. A price that cannot
			// be parsed throws `NumberFormatException`.
			if (sc.product.type == 0)
				totalMoney += Double.parseDouble(sc.product.oldPrice) * count;
			else
				totalMoney += Double.parseDouble(sc.product.price) * count;
			goodsCount += count;
		}
		initTotalValue();
	}

	public void initTotalValue() {
		goodsTotalCount.setText(getString(R.string.order_submit_page_goods_num)
				+ String.valueOf(goodsCount));
		goodsTotalPrice
				.setText(getString(R.string.order_submit_page_goods_total_price)
						+ DoubleUtil.praseDouble(totalMoney, 2)
						+ getString(R.string.RMB));
		goodsTrafficPrice
				.setText(getString(R.string.order_submit_page_goods_traffic_price)
						+ AppContext.getInstance().getSystemConfig().trafficPay
						+ getString(R.string.RMB));
		// Order total = subtotal + the shared `trafficPay`, formatted with
		// `DoubleUtil.praseDouble` to 2 places, the same way as the subtotal line.
		orderTotalPrice
				.setText(getString(R.string.order_submit_page_goods_order_total_price)
						+ DoubleUtil.praseDouble(
								totalMoney
										+ AppContext.getInstance()
												.getSystemConfig().trafficPay,
										2) + getString(R.string.RMB));
	}

	private void setAddAddress() {
		findViewById(R.id.costumer_address_and_tel_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The address list opens with type 1 and request code 100.
						// `onActivityResult` does not check the request code.
						Intent it = new Intent(SubmitMoreOrder.this,
								MyAddressActivity.class).putExtra("type", 1);
						startActivityForResult(it, 100);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or one without data keeps the current address.
		if (resultCode == Activity.RESULT_OK && data != null) {
			addr = data.getParcelableExtra("address_model");
			setAddressViewValue();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;

		}
		// Height = the sum of each row's measured height + divider × (rows − 1). For example, 3
		// rows of 80 px with a 2 px divider give 244. `measure(0, 0)` passes an unspecified spec,
		// so each row reports its natural height.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShoppingCarModel sc = adapter.getItem(position);
				Intent it = new Intent(SubmitMoreOrder.this, Goods_Detial.class);
				it.putExtra("model", sc.product);
				startActivity(it);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Deleting is offered only while more than one entry remains, so this path never
				// empties the list.
				if (SubmitMoreOrder.this.adapter.getCount() > 1) {
					final ShoppingCarModel model = SubmitMoreOrder.this.adapter
							.getItem(position);
					showDeleteDialog(model);
				}
				// Returning true consumes the long press, so the normal item click does not fire too.
				return true;
			}
		});
	}

	private void showDeleteDialog(final ShoppingCarModel m) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("确定删除?").setTitle("删除提示");
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adapter.delete(m);
				// After a row is removed, the list is measured again so its height matches the
				// rows that remain.
				setListViewHeightBasedOnChildren(listView);
				dialog.dismiss();
			}
		});
		b.setNegativeButton("取消", null);
		b.show();
	}

	private void setSubmitListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkOrder();
			}
		});
	}

	private void checkOrder() {
		// An address is required because `getSubmitInfo` reads `addr.id`.
		if (addr == null) {
			showToast(R.string.no_post_address);
			return;
		}
		new SubmitMoreOrderTask(this).execute(getSubmitInfo());
	}

	private String[] getSubmitInfo() {
		StringBuilder sb = new StringBuilder();
		String[] values = new String[7];
		/* 购物车ID */
		for (ShoppingCarModel model : data)
			sb.append(String.valueOf(model.id)).append(",");
		String temp = sb.toString();
		// The trailing comma is dropped, so ids 5 and 9 give "5,9". This needs at least one entry;
		// with none, `temp` is empty and `substring(0, -1)` throws.
		values[0] = temp.substring(0, temp.length() - 1);
		/* 配送类型ID 目前 1 ,2,3代表三种 */
		switch (typeGroup.getCheckedRadioButtonId()) {
		case R.id.button0:
			values[1] = String.valueOf(1);
			break;
		case R.id.button1:
			values[1] = String.valueOf(2);
			break;
		case R.id.button2:
			values[1] = String.valueOf(3);
			break;
		}
		/* 留言 */
		values[2] = ps.getText().toString().trim();
		/* 地址ID */
		values[3] = String.valueOf(addr.id);
		/* 运费 */
		values[4] = String.valueOf(AppContext.getInstance().getSystemConfig().trafficPay);
		/* 购买数量 */
		sb.setLength(0);
		int count;
		for (ShoppingCarModel model : data) {
			count = adapter.counts.get(model.id);
			// A stored count of 0 is sent as 1. For example, counts 2 and 0 give "2,1".
			count = count == 0 ? 1 : count;
			sb.append(String.valueOf(count)).append(",");
		}
		temp = sb.toString();
		values[5] = temp.substring(0, temp.length() - 1);
		/* 总金额 */
		values[6] = DoubleUtil.praseDouble(totalMoney, 2);
		return values;
	}

	private void showToast(int id) {
		Toast.makeText(this, getString(id), Toast.LENGTH_LONG).show();
	}

	public void submitError(String error, float trafficPay) {
		// The fee value received here overwrites the app-wide system config. The totals are then
		// redrawn, so the fee line and the order total show it.
		AppContext.getInstance().getSystemConfig().trafficPay = trafficPay;
		initTotalValue();
		Toast.makeText(this, "error:" + error, Toast.LENGTH_LONG).show();
	}

	public void submitSuccess(String orderIndex, Double money) {
		Intent intent = new Intent(this, OrderSuccess.class);
		intent.putExtra("order_index", orderIndex);
		intent.putExtra("count", goodsCount);
		intent.putExtra("money", money);
		// `addr` is non-null here because `checkOrder` refuses to submit without it.
		intent.putExtra("address", addr.linker + "," + addr.area + ","
				+ addr.address);
		intent.putExtra("tel", getString(R.string.tel) + addr.phone + ","
				+ getString(R.string.post_num) + addr.postcode);
		intent.putExtra("ps", ps.getText().toString().trim());
		startActivity(intent);
		finish();
	}

	public void submitReLogin() {
		showToast(R.string.order_page_login_tip);
		// Only the tip and the login dialog are shown; the order is not resubmitted automatically.
		new LoginDialogFull(this, R.style.DialogTheme).show();
	}
}
