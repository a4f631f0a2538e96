/*
 * Goods detail page built on BaseDetialActivity. onCreate shows the name, then DetialInofTask
 * fetches full details from model.url; detialInfoResult stores them in info and fills prices,
 * attributes and the image gallery before opening the comment tab. Cart and buy actions require
 * info and a login; goods with attributes go to SelectInfo to choose them, others go straight to
 * the cart task or SubmitOrder. The comment and question tabs share the base class list container.
 */
package cn.ixritia.mmi.online.apk1590.module.goods.leaf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.model.SystemModel;
import cn.ixritia.mmi.online.apk1590.module.adapter.ObjDetialGalleryAdapter;
import cn.ixritia.mmi.online.apk1590.module.comm.BaseDetialActivity;
import cn.ixritia.mmi.online.apk1590.module.model.DetialModel;
import cn.ixritia.mmi.online.apk1590.module.model.OrderInfoModel;
import cn.ixritia.mmi.online.apk1590.module.order.SelectInfo;
import cn.ixritia.mmi.online.apk1590.module.order.SubmitOrder;
import cn.ixritia.mmi.online.apk1590.module.task.DetialInofTask;
import cn.ixritia.mmi.online.apk1590.module.task.GoodsAddToShoppingCarTask;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.view.GalleryIndexView;
import cn.ixritia.mmi.online.apk1590.ui.view.UGallery;

/**
 * 商品详情: 图片, 价格, 属性, 加入购物车, 立即购买, 收藏, 分享, 咨询和评论
 */
public class Goods_Detial extends BaseDetialActivity implements View.OnClickListener {

	/**
	 * Null until the detail task succeeds; onClick ignores cart and buy taps until then.
	 */
	private DetialModel info;
	private TextView firstPrice, nowPrice, timeTip;
	private View askBtn, commBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		model = getIntent().getParcelableExtra("model");
		setContentView(R.layout.module_type_goods_detail_layout);
		initView();
		new DetialInofTask(this).execute(model.url);
	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText(model.name);
		firstPrice = (TextView) findViewById(R.id.first_price_item);
		nowPrice = (TextView) findViewById(R.id.now_price_item);
		timeTip = (TextView) findViewById(R.id.tip);
		askBtn = findViewById(R.id.goods_detial_btn);
		commBtn = findViewById(R.id.goods_common_detial_btn);
		psContainer = (LinearLayout) findViewById(R.id.ps_container);
		publishBtn = findViewById(R.id.submit);

		SystemModel config = AppContext.getInstance().getSystemConfig();
		// Both purchase buttons are hidden when buying is disabled; they still receive the click
		// listener below.
		if (!config.canBuy) {
			findViewById(R.id.shoping_car).setVisibility(View.GONE);
			findViewById(R.id.buy_right_now).setVisibility(View.GONE);
		}
		int[] ids = { R.id.back_btn, R.id.store, R.id.shoping_car, R.id.share, R.id.buy_right_now,
				R.id.goods_detial_btn, R.id.goods_common_detial_btn, R.id.submit };
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
	}

	public void detialInfoResult(DetialModel info) {
		// On failure only a toast is shown; info stays null, so the purchase buttons stay inert
		// and no tab is loaded.
		if (info == null) {
			Toast.makeText(this, getString(R.string.store_page_load_error), Toast.LENGTH_LONG).show();
			return;
		}
		this.info = info;
		// The fields shown next are read from model after fillValue runs, not from info.
		info.fillValue(model);
		((TextView) findViewById(R.id.name)).setText(model.name);
		((TextView) findViewById(R.id.desc)).setText(model.desc);
		setPrice();
		setAttr();
		initGallery();
		selectComment(true);
	}

	/**
	 * 类型0的售价是原价; 其他类型原价划线, 显示现价和截止日期
	 */
	private void setPrice() {
		// Example: type 0 with oldPrice 99 shows only the price line with 99; any other type shows
		// 99 struck through and price as the current price.
		if (model.type == 0) {
			firstPrice.setVisibility(View.GONE);
			timeTip.setVisibility(View.GONE);
			nowPrice.setText(getString(R.string.goods_price) + model.oldPrice + getString(R.string.RMB));
		} else {
			firstPrice.setText(getString(R.string.goods_old_price) + model.oldPrice + getString(R.string.RMB));
			firstPrice.setPaintFlags(firstPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			nowPrice.setText(getString(R.string.goods_price) + model.price + getString(R.string.RMB));
			// Keeps only the text before the first space of endTime, which drops a trailing time
			// part.
			timeTip.setText(getString(R.string.detial_page_detial_end_time_tip) + model.endTime.trim().split(" ")[0]);
		}
	}

	private void setAttr() {
		TextView tip = (TextView) findViewById(R.id.goods_attr_tip_text);
		if (info.attr.size() == 0) {
			tip.setText(R.string.detial_page_no_order_info_tip);
			return;
		}
		tip.setText(R.string.goods_attrs_title);
		// Builds one line per group, e.g. groups Color (Red, Blue) and Size (M) give "Color: Red
		// Blue" and "Size: M"; trim removes the final newline.
		StringBuilder sb = new StringBuilder();
		for (OrderInfoModel o : info.attr) {
			sb.append(o.name + ":");
			for (OrderInfoModel v : o.infos)
				sb.append(" " + v.name);
			sb.append("\n");
		}
		((TextView) findViewById(R.id.goods_attr_info)).setText(sb.toString().trim());
	}

	private void initGallery() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.obj_img_layout);
		final ObjDetialGalleryAdapter adapter = new ObjDetialGalleryAdapter(this, info.imgs);
		UGallery gallery = new UGallery(this);
		// A fixed id lets the ALIGN_BOTTOM rule of the index view refer to the gallery.
		gallery.setId(1);
		gallery.setSpacing(1);
		gallery.setAdapter(adapter);
		final GalleryIndexView indexView = new GalleryIndexView(this);
		indexView.setCount(adapter.getDataLength());
		// With zero or one image the dots keep their space but stay hidden.
		indexView.setVisibility(adapter.getDataLength() < 2 ? View.INVISIBLE : View.VISIBLE);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The modulo maps adapter positions back onto image indices, e.g. with 3 images
				// position 7 gives dot 1.
				indexView.setCurrentIndex(position % adapter.getDataLength());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		layout.addView(gallery, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_BOTTOM, gallery.getId());
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(indexView, p);
	}

	/**
	 * 评论或咨询页签
	 */
	private void selectComment(boolean comment) {
		commBtn.setBackgroundResource(comment ? R.drawable.type_detial_tab_down : R.drawable.type_detial_tab_up);
		askBtn.setBackgroundResource(comment ? R.drawable.type_detial_tab_up : R.drawable.type_detial_tab_down);
		if (comment)
			showComment(R.string.can_not_comm_text);
		else
			showAsk();
	}

	/**
	 * 未登录时先登录, 登录成功后继续; type 0 加入购物车, 1 立即购买
	 */
	private void toOrder(final int type) {
		// If not logged in, the order step runs from the login success callback instead of now.
		if (!AppContext.getInstance().isLogin()) {
			showLoginDialog(new ModuleLoginDialog.OnLoginSuccessListener() {
				@Override
				public void onLoginSuccess() {
					order(type);
				}
			});
		} else {
			order(type);
		}
	}

	private void order(int type) {
		// Goods with attribute groups always go through SelectInfo first, carrying model, info and
		// the cart-or-buy type.
		if (info.attr.size() > 0) {
			Intent it = new Intent(this, SelectInfo.class);
			it.putExtra("model", model);
			it.putExtra("info", info);
			it.putExtra("type", type);
			startActivity(it);
		} else if (type == 0) {
			// Without attribute groups, type 0 skips selection and calls the cart task directly.
			new GoodsAddToShoppingCarTask(this, 0).execute(String.valueOf(model.id), model.name, "1", "-1,-1", "");
		} else {
			// Type 1 without attributes opens SubmitOrder with empty info and attr extras.
			Intent it = new Intent(this, SubmitOrder.class);
			it.putExtra("model", model);
			it.putExtra("info", "");
			it.putExtra("attr", "");
			startActivity(it);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.store:
			store();
			break;
		case R.id.share:
			share(R.string.sns_share_goods, R.string.share);
			break;
		case R.id.shoping_car:
			// Taps before the detail data arrives do nothing.
			if (info != null)
				toOrder(0);
			break;
		case R.id.buy_right_now:
			if (info != null)
				toOrder(1);
			break;
		case R.id.goods_detial_btn:
			// goods_detial_btn is the question tab and goods_common_detial_btn the comment tab.
			selectComment(false);
			break;
		case R.id.goods_common_detial_btn:
			selectComment(true);
			break;
		case R.id.submit:
			showInputDialog();
			break;
		}
	}
}
