/*
 * Confirmation screen shown after an order is submitted, filled only from the Intent extras
 * order_index, count, money, address, tel and ps. It does no loading of its own. The confirm
 * button opens MyOrders and finishes this screen.
 */
package cn.ixritia.mmi.online.apk1590.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

/**
 * 订单提交成功页
 */
public class OrderSuccess extends Activity {

	private Button sure;
	private TextView orderIndex, count, total_money, pay_type, address,
			tel_post, ps_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_success);
		initView();
	}

	private void initView() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getString(R.string.my_order));
		sure = (Button) findViewById(R.id.sure);
		// The button's background is built by SelectorUtil from the up and down drawables instead
		// of coming from the layout.
		sure.setBackgroundDrawable(SelectorUtil.newSelector(this,
				R.drawable.goods_add_to_shoppingcar_btn_up,
				R.drawable.goods_add_to_shoppingcar_btn_down, -1, -1));
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderSuccess.this, MyOrders.class);
				startActivity(intent);
				// Finishing here keeps the success screen off the back stack once the order list
				// opens.
				OrderSuccess.this.finish();
			}
		});

		orderIndex = (TextView) findViewById(R.id.order_index);
		count = (TextView) findViewById(R.id.count);
		total_money = (TextView) findViewById(R.id.total_money);
		pay_type = (TextView) findViewById(R.id.pay_type);
		address = (TextView) findViewById(R.id.address);
		tel_post = (TextView) findViewById(R.id.tel_post);
		ps_content = (TextView) findViewById(R.id.ps_content);

		orderIndex.setText(getString(R.string.order_index)
				+ getIntent().getStringExtra("order_index"));
		// Missing count and money extras show as 0 and 0.0, the defaults passed to the getters. A
		// missing order_index extra appends the text null to its label.
		count.setText(getString(R.string.order_submit_page_goods_count)
				+ getIntent().getIntExtra("count", 0));
		total_money.setText(getString(R.string.order_submit_page_goods_order_total_price)
				+ getIntent().getDoubleExtra("money", 0));

		// The payment type is a fixed string resource, not read from the extras.
		pay_type.setText(getString(R.string.order_submit_page_psot_type));
		address.setText(getIntent().getStringExtra("address"));
		tel_post.setText(getIntent().getStringExtra("tel"));
		ps_content.setText(getIntent().getStringExtra("ps"));
	}
}
