/*
 * Shows one order's details, loaded by the id in the launching Intent, and lets an order in state
 * 1 be cancelled. onCreate sets up the title bar and starts GetOrderDetialTask. modelResult then
 * either binds the views in initMain and fills them in initValue, or shows the no-data layout.
 * Cancelling goes through a confirm dialog to OrderCancelTask, and cancelResult handles the
 * outcome; on success it returns cancel = true to the opening screen and finishes.
 */
package cn.ixritia.mmi.online.apk1590.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.module.adapter.Order_Goods_Adapter;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.OrderModel;
import cn.ixritia.mmi.online.apk1590.module.model.Order_Goods_Model;
import cn.ixritia.mmi.online.apk1590.module.task.GetOrderDetialTask;
import cn.ixritia.mmi.online.apk1590.module.task.OrderCancelTask;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.SimpleCommonDialog;

public class OrderDetial extends Activity {
	private ListView items;
	private TextView index, createTime, count, money, buyType, state,
			cancel;

	private TextView pay_type, send_type, send_address, link, ps_content;

	private Button back;

	/**
	 * Null until modelResult supplies the order; initValue and the cancel dialog both read it.
	 */
	private OrderModel model;

	private Order_Goods_Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_detial);
		initTitle();
		initData();
	}

	/**
	 * Must run before initValue, which writes to every view looked up here.
	 */
	private void initMain() {
		index = (TextView) findViewById(R.id.order_index);
		createTime = (TextView) findViewById(R.id.order_create_time);
		count = (TextView) findViewById(R.id.order_goods_count);
		money = (TextView) findViewById(R.id.order_total_money);
		buyType = (TextView) findViewById(R.id.order_type);
		state = (TextView) findViewById(R.id.order_state);
		cancel = (TextView) findViewById(R.id.cancel_order);
		items = (ListView) findViewById(R.id.items);
		pay_type = (TextView) findViewById(R.id.pay_type);
		send_type = (TextView) findViewById(R.id.send_type);
		send_address = (TextView) findViewById(R.id.send_address);
		link = (TextView) findViewById(R.id.link);
		ps_content = (TextView) findViewById(R.id.ps_content);
	}

	private void initValue() {
		index.setText(getString(R.string.order_index) + model.orderIndex);
		createTime.setText("创建时间:" + model.createTime);
		count.setText(getString(R.string.order_submit_page_goods_count)
				+ model.goodsCount);
		money.setText(getString(R.string.order_total_money) + model.totalMoney
				+ getString(R.string.RMB));
		buyType.setText(getString(R.string.order_buy_type));

		String stateText = "";
		// Only state 1 makes the cancel control visible and clickable. States 1 to 5 map to the
		// order_state_0 through order_state_4 text.
		switch (model.state) {
		case 1:
			stateText = getString(R.string.order_state_0);
			cancel.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfirmDialog();
				}
			});
			break;
		case 2:
			stateText = getString(R.string.order_state_1);
			break;
		case 3:
			stateText = getString(R.string.order_state_2);
			break;
		case 4:
			stateText = getString(R.string.order_state_3);
			break;
		case 5:
			stateText = getString(R.string.order_state_4);
			break;
		}
		state.setText(getString(R.string.order_state) + stateText);

		// Tapping a goods row opens that item's goods page, passing the model built by
		// toGoodsModel.
		adapter = new Order_Goods_Adapter(OrderDetial.this, model.products);
		items.setAdapter(adapter);
		// Runs after setAdapter because the height is computed from the adapter's rows.
		setListViewHeightBasedOnChildren(items);
		items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Order_Goods_Model goods = adapter.getItem(position);
				Intent intent = new Intent(OrderDetial.this, Goods_Detial.class);
				intent.putExtra("model", goods.toGoodsModel());
				startActivity(intent);
			}
		});
		pay_type.setText("货到付款");
		// delivery_time 1 and 2 pick the first two texts; any other value falls back to the third.
		if (model.delivery_time == 1) {
			send_type.setText(getString(R.string.order_submit_page_psot_time_type_0));
		} else if (model.delivery_time == 2) {
			send_type.setText(getString(R.string.order_submit_page_psot_time_type_1));
		} else {
			send_type.setText(getString(R.string.order_submit_page_psot_time_type_2));
		}

		send_address.setText(model.consignee + "," + model.address);
		link.setText("联系电话:" + model.telphone + ",  邮编:" + model.postcode);
		ps_content.setText(model.mark);
	}

	/**
	 * Sums each row's measured height plus one divider between each pair of rows. For example, 3
	 * rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304, which is written into the
	 * ListView's current layout params object.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// Each row is built fresh with no recycled view and measured with measure(0, 0), which
			// leaves both dimensions unconstrained.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	}

	private void showConfirmDialog() {
		final SimpleCommonDialog dialog = new SimpleCommonDialog(this);
		dialog.setTitle("取消提示:");
		dialog.setMessage("确定取消该订单?");
		dialog.setPositive(getString(R.string.confirm));
		dialog.setPosListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the task starts, and the order id is sent to the task
				// as a string.
				dialog.dismiss();

				OrderCancelTask task = new OrderCancelTask(OrderDetial.this);
				task.execute(String.valueOf(model.id));
			}
		});
		dialog.setNegative(getString(R.string.cancel));
		dialog.setNegListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void initTitle() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getString(R.string.order_detial_title));
		back = (Button) findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDetial.this.finish();
			}
		});
	}

	private void initData() {
		// -1 is the default when no id extra was passed; in that case the screen closes without
		// loading anything.
		long id = getIntent().getLongExtra("id", -1);
		if (id == -1) {
			finish();
		} else {
			GetOrderDetialTask task = new GetOrderDetialTask(this);
			task.execute(String.valueOf(id));
		}
	}

	/**
	 * state 1 means cancelled: the result Intent carries cancel = true, which MyOrders reads to
	 * move the order out of its first tab. -1 marks the user logged out and asks for a new login,
	 * and any other value shows an error toast.
	 */
	public void cancelResult(int state) {
		if (state == 1) {
			showToast(R.string.order_cancel_done);
			Intent intent = new Intent();
			intent.putExtra("cancel", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (state == -1) {
			AppContext.getInstance().setLogin(false);
			new ModuleLoginDialog(this, R.style.DialogTheme).show();
		} else {
			showToast(R.string.detial_page_publish_error);
		}
	}

	public void modelResult(OrderModel model) {
		if (model != null) {
			this.model = model;
			initMain();
			initValue();
		} else {
			// Replaces the whole content view, so the detail layout is no longer shown.
			setContentView(R.layout.no_data_page);
		}
	}

	public void showToast(int msgId) {
		Toast.makeText(this, getString(msgId), Toast.LENGTH_LONG).show();
	}
}
