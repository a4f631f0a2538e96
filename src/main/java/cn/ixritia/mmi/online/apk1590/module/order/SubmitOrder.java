/*
 * Shows an order form for one goods item, lets the user set quantity, delivery type, address and
 * note, and sends the form through SubmitOrderTask. The item comes from the launching Intent as a
 * "model" Parcelable, an "info" attribute id list and an "attr" display string. onCreate binds
 * every view first and reads the Intent last, because filling the page needs both the views and
 * model. The quantity watcher and submitError both recompute the price lines through
 * initTotalValue, which reads goodsCount, model and the app-wide trafficPay. The public
 * submitError, submitReLogin and submitSuccess methods handle the outcome of a submission.
 */
package cn.ixritia.mmi.online.apk1590.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.AddressModel;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.task.SubmitOrderTask;
import cn.ixritia.mmi.online.apk1590.ui.activity.MyAddressActivity;
import cn.ixritia.mmi.online.apk1590.ui.dialog.LoginDialogFull;
import cn.ixritia.mmi.online.framework.cache.SimlpeImageLoader;
import cn.ixritia.mmi.online.framework.util.DoubleUtil;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

public class SubmitOrder extends BaseActivityFull {

	/**
	 * 显示商品的数量
	 */
	private TextView goodsTotalCount;

	/**
	 * 显示商品的总价
	 */
	private TextView goodsTotalPrice;

	/**
	 * 显示商品运费
	 */
	private TextView goodsTrafficPrice;

	/**
	 * 显示订单的总价
	 */
	private TextView orderTotalPrice;

	/**
	 * 显示商品图标
	 */
	private ImageView icon;

	/**
	 * 显示商品名称
	 */
	private TextView goodsName;

	/**
	 * 显示商品的属性
	 */
	private TextView goodsAtts;

	/**
	 * 显示商品的价格
	 */
	private TextView goodsPrice;

	/**
	 * 商品的购买数量输入框
	 */
	private EditText countInput;

	/**
	 * 商品的配送类型
	 */
	private RadioGroup typeGroup;

	/**
	 * 客户的地址信息
	 */
	private TextView address;

	/**
	 * 客户的电话和邮编信息
	 */
	private TextView tel_and_postNumber;

	/**
	 * 备注
	 */
	private EditText ps;

	/**
	 * 传过来的商品model对象
	 */
	private GoodsModel model;

	/**
	 * 传过来的选择的商品的属性列表
	 */
	private String info;

	/**
	 * 显示的商品的属性
	 */
	private String attrStr;

	/**
	 * 商品的购买数量
	 */
	private int goodsCount = 1;

	/**
	 * 客户地址信息的model
	 */
	private AddressModel addr;

	/**
	 * 提交按钮
	 */
	private Button submit;

	/**
	 * 提交订单信息
	 */
	private void checkOrder() {
		// 首先检查下数量
		if (goodsCount <= 0) {
			// Zero is what an emptied quantity box produces, since the watcher maps empty text to
			// 0.
			showToast(R.string.goodscount_lt_zero);
			return;
		}
		// 检查下邮寄地址
		if (addr == null) {
			// addr stays null when no default address was stored for the user and none was picked
			// in MyAddressActivity.
			showToast(R.string.no_post_address);
			return;
		}
		
		// The form is read here on the UI thread and passed to the task as its String params, in
		// the slot order built by getSubmitInfo.
		SubmitOrderTask task = new SubmitOrderTask(this);
		task.execute(this.getSubmitInfo());
	}

	/**
	 * 获取要提交的所有的表单项
	 */
	private String[] getSubmitInfo() {
		// Slots are read by position, so their order is part of this array's contract. If the
		// Intent had no "info" extra, String.valueOf turns the null into the text "null" in slot
		// 2.
		String[] result = new String[8];
		// 0 商品明细价格 价格为当前价格
		if (model.type == 0) {
			// 0 原价
			result[0] = model.oldPrice;
		} else {
			// 1 特价
			result[0] = model.price;
		}
		// 1 商品数量
		result[1] = String.valueOf(goodsCount);
		// 2 属性id列表
		result[2] = String.valueOf(info);
		// 3商品id
		result[3] = String.valueOf(model.id);
		// 4 快递方式
		switch (typeGroup.getCheckedRadioButtonId()) {
		// Radio ids map to delivery codes 1, 2 and 3; with no button checked, slot 4 stays null.
		case R.id.button0:
			result[4] = String.valueOf(1);
			break;
		case R.id.button1:
			result[4] = String.valueOf(2);
			break;
		case R.id.button2:
			result[4] = String.valueOf(3);
			break;
		}
		// 5 用户备注
		result[5] = ps.getText().toString().trim();
		// 6 地址ID
		result[6] = String.valueOf(addr.id);
		// 7 运输费用
		result[7] = String.valueOf(AppContext.getInstance().getSystemConfig().trafficPay);
		// Slot 7 carries the current app-wide trafficPay, which submitError may replace, so a
		// resubmission sends the updated fee.
		return result;
	}

	/**
	 * 初始化客户的信息相关的视图
	 */
	private void initCustomerLinkView() {
		// 订单详情信息
		address = (TextView) findViewById(R.id.add_customer_info);
		// The underlined italic prompt stays in place until setAddressViewValue writes a real
		// address over it.
		String addressTip = "<em><u>" + getString(R.string.order_submit_page_add_customer_info) + "</u></em>";
		address.setText(Html.fromHtml(addressTip));
		tel_and_postNumber = (TextView) findViewById(R.id.customer_addr_tel);
		setAddAddress();
		// The stored default address for the current user id seeds addr; if none is stored, addr
		// is null and the prompt remains.
		addr = PropertyManager.getInstance().getDefaultAddressModel(PropertyManager.getInstance().getUserID());
		setAddressViewValue();
	}

	/**
	 * 获取传过来的商品model和属性
	 */
	private void initData() {
		// This must run after the views exist, because initPageValue writes into them at once;
		// onCreate calls it last for that reason.
		model = getIntent().getParcelableExtra("model");
		info = getIntent().getStringExtra("info");
		attrStr = getIntent().getStringExtra("attr");
		initPageValue();
	}

	/**
	 * 初始化商品信息相关的视图
	 */
	private void initGoodsInfoView() {
		icon = (ImageView) findViewById(R.id.goods_icon);
		goodsName = (TextView) findViewById(R.id.goods_name);
		goodsAtts = (TextView) findViewById(R.id.goods_atts);
		goodsPrice = (TextView) findViewById(R.id.goods_price);

		// 商品数量输入框
		countInput = (EditText) findViewById(R.id.goods_count_input);
		// 默认值为1
		countInput.setText(String.valueOf(goodsCount));
		// 光标移到末尾
		countInput.setSelection(1);
		// 添加监听
		setGoodsCountInputListener();
	}

	/**
	 * 初始化页面的数据
	 */
	private void initPageValue() {
		// This runs only after initData has set model, because both the totals and the goods
		// details read it.
		initTotalValue();
		// 显示商品的图片
		SimlpeImageLoader il = new SimlpeImageLoader(icon, null);
		// The stored image prefix joined with model.detailImg gives the address that
		// SimlpeImageLoader loads into icon.
		String iconName = PropertyManager.getInstance().getImagePre() + model.detailImg;
		il.execute(iconName);
		goodsName.setText(model.name);
		goodsAtts.setText(attrStr);
		// Type 0 shows only oldPrice; any other type shows oldPrice beside the special price,
		// matching the price used in initTotalValue and getSubmitInfo.
		if (model.type == 0) {
			goodsPrice.setText(getString(R.string.order_submit_page_goods_price) + model.oldPrice + getString(R.string.RMB));
		} else {
			goodsPrice.setText(getString(R.string.goods_old_price) + model.oldPrice + getString(R.string.RMB) + "     "
					+ getString(R.string.goods_price) + model.price + getString(R.string.RMB));
		}
	}

	/**
	 * 初始化配送方式的视图
	 */
	private void initPostTypeView() {
		typeGroup = (RadioGroup) findViewById(R.id.time_type_group);
	}

	/**
	 * 初始化备注信息
	 */
	private void initPsView() {
		ps = (EditText) findViewById(R.id.ps_input);
		submit = (Button) findViewById(R.id.submit_order);
		submit.setBackgroundDrawable(SelectorUtil.newSelector(this, R.drawable.goods_add_to_shoppingcar_btn_up,
				R.drawable.goods_add_to_shoppingcar_btn_down, -1, -1));
		setSubmitListener();
	}

	/**
	 * 设置头
	 */
	private void initTitle() {
		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.order_submit_page_title));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化价格信息
	 */
	private void initTotalNumView() {
		// These four views must be bound before initData runs, because initTotalValue writes into
		// them.
		goodsTotalCount = (TextView) findViewById(R.id.goods_sum_num);
		goodsTotalPrice = (TextView) findViewById(R.id.total_price);
		goodsTrafficPrice = (TextView) findViewById(R.id.traffic_price);
		orderTotalPrice = (TextView) findViewById(R.id.order_total_price);
	}

	/**
	 * 初始化商品的数据列
	 */
	private void initTotalValue() {
		// Example: type 0, oldPrice "12.5", goodsCount 3 and trafficPay 10 give a goods total of
		// 37.5 and an order total of 47.5. An empty quantity gives 0, so the order total equals
		// the shipping fee alone.
		goodsTotalCount.setText(getString(R.string.order_submit_page_goods_num) + String.valueOf(goodsCount));
		double sum;
		if (model.type == 0) {
			sum = Double.valueOf(model.oldPrice) * goodsCount;
		} else {
			sum = Double.valueOf(model.price) * goodsCount;
		}
		goodsTotalPrice.setText(getString(R.string.order_submit_page_goods_total_price) + DoubleUtil.praseDouble(sum, 2) + getString(R.string.RMB));
		goodsTrafficPrice.setText(getString(R.string.order_submit_page_goods_traffic_price) + String.valueOf(AppContext.getInstance().getSystemConfig().trafficPay)
				+ getString(R.string.RMB));
		orderTotalPrice.setText(getString(R.string.order_submit_page_goods_order_total_price)
				+ DoubleUtil.praseDouble(sum + AppContext.getInstance().getSystemConfig().trafficPay, 2) + getString(R.string.RMB));
	}

	/**
	 * 设置填写收货信息的事件
	 */
	private void setAddAddress() {
		findViewById(R.id.costumer_address_and_tel_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the address list with type 1; the result returns through onActivityResult,
				// which does not check request code 100.
				Intent intent = new Intent(SubmitOrder.this, MyAddressActivity.class).putExtra("type", 1);
				startActivityForResult(intent, 100);
			}
		});
	}

	private void setAddressViewValue() {
		// With addr null, the view keeps showing the add-address prompt.
		if (addr != null) {
			// 收货的地址等信息
			address.setText(addr.linker + "," + addr.area + "," + addr.address);
			tel_and_postNumber.setText(getString(R.string.tel) + addr.phone + "," + getString(R.string.post_num) + addr.postcode);
			tel_and_postNumber.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置商品数量的输入框变化时候的监听器、计算相关的金额
	 */
	private void setGoodsCountInputListener() {
		// The watcher is attached after initGoodsInfoView sets the starting "1", so that first
		// text change does not call initTotalValue while model is still null.
		countInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				int count = 0;
				// An empty box counts as 0, which checkOrder later rejects.
				if (s.length() == 0) {
					count = 0;
				} else {
					// The cap applies only when model.limit is above 1. Setting the text from
					// inside afterTextChanged re-enters this method; on that nested pass the count
					// equals the limit, so the text is not replaced again. Example: limit 5, the
					// user types 8, the box becomes "5" and goodsCount becomes 5.
					count = Integer.valueOf(s.toString());
					// 如果设置了限购，并且当前的数量大于限购值得话
					if (model.limit > 1 && count > model.limit) {
						// 只取限购值
						countInput.setText(String.valueOf(model.limit));
						// 光标移到末尾
						countInput.setSelection(countInput.getText().length());
						// 购物车数量取限购值
						count = model.limit;

					}
				}
				// Totals are recomputed on every edit, including when the box is cleared.
				goodsCount = count;
				// 更新页面
				initTotalValue();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result carrying data replaces addr, whatever the request code. If the extra is
		// absent, getParcelableExtra yields null and the views keep their old text.
		if (resultCode == RESULT_OK && data != null) {
			addr = data.getParcelableExtra("address_model");
			setAddressViewValue();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_order_to_submit_layout);
		initTitle();
		initTotalNumView();
		initGoodsInfoView();
		initPostTypeView();
		initCustomerLinkView();
		initPsView();
		initData();
	}

	/**
	 * 提交错误
	 * 
	 * @param msg
	 * */
	public void submitError(String msg, float newExpPay) {
		// This writes the shared config, so every later total and the next submission use the new
		// fee.
		AppContext.getInstance().getSystemConfig().trafficPay = newExpPay;
		// 更新页面
		initTotalValue();
		Toast.makeText(this, "error:" + msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 重新登录提示
	 * */
	public void submitReLogin() {
		// The form is left as it is, so the user can submit again after logging in.
		showToast(R.string.order_page_login_tip);
		// 显示登录窗口
		new LoginDialogFull(this, R.style.DialogTheme).show();
	}

	/**
	 * 提交成功，跳转到下单成功页面
	 * 
	 * @param orderIndex
	 *            订单编号
	 */
	public void submitSuccess(String orderIndex,  Double money) {
		// addr is non-null here because checkOrder refuses to submit without it. The address and
		// phone text repeat the format used by setAddressViewValue.
		Intent intent = new Intent(this, OrderSuccess.class);
		intent.putExtra("order_index", orderIndex);
		intent.putExtra("count", goodsCount);
		intent.putExtra("money", money);
		intent.putExtra("address", addr.linker + "," + addr.area + "," + addr.address);
		intent.putExtra("tel", getString(R.string.tel) + addr.phone + "," + getString(R.string.post_num) + addr.postcode);
		intent.putExtra("ps", ps.getText().toString().trim());
		startActivity(intent);
		finish();
	}

	/**
	 * 设置提交按钮的监听
	 */
	private void setSubmitListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkOrder();
			}
		});
	}

	private void showToast(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
	}
}
