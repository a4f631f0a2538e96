/*
 * Shows a module's goods or coupons in a GalleryFlow, with the selected item's name under it and a
 * GalleryIndexView at the bottom. onCreate first builds the title bar and the three views. It then
 * starts a GoodsTask when model.moduleType is 1, or a CouponTask otherwise, and attaches the
 * listeners. goodsInitDataReturn is the override that takes a list of GoodsModel, wraps it in an
 * ObjListImageAdapter and sizes the index view. After that, selection keeps the tip text and index
 * in step with the gallery, and a tap opens the matching detail screen with the item as the
 * "model" extra.
 */
package cn.ixritia.mmi.online.apk1590.module.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.module.adapter.ObjListImageAdapter;
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.task.CouponTask;
import cn.ixritia.mmi.online.apk1590.module.task.GoodsTask;
import cn.ixritia.mmi.online.apk1590.ui.view.GalleryIndexView;
import cn.ixritia.mmi.online.framework.view.GalleryFlow;

import java.util.List;

/**
 * 类型=1,模板=4 3DGallery 商品，优惠券
 */
public class Goods_3D_Gallery extends BaseActivity {
	private GalleryFlow gallery;
	private TextView tipText;
	/**
	 * Null until goodsInitDataReturn gets a non-empty list; both gallery listeners read items from
	 * it by position.
	 */
	private ObjListImageAdapter adapter;
	private Button backBtn;
	private Button btnRight;
	private RelativeLayout container;
	private GalleryIndexView indexView;

	/**
	 * Asks for page "0" from model.moduleUrl; moduleType 1 means goods and any other value means
	 * coupons, the same split the click handler uses to pick a detail screen.
	 */
	private void initData() {
		if (model.moduleType == 1) {
			new GoodsTask(this, true).execute(model.moduleUrl, "0");
		} else {
			new CouponTask(this, true).execute(model.moduleUrl, "0");
		}

	}

	private void initView() {
		setContentView(R.layout.module_type_04_3d_gallery_layout);
		((TextView) findViewById(R.id.title_text)).setText(model.name);
		backBtn = (Button) findViewById(R.id.back_btn);
		// A showBackBtn of 0 shows the back button, which calls backProgress on the AppContext tab
		// at TAB_INDEX; any other value hides it with GONE so it takes no space in the title bar.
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
		
		
		container = (RelativeLayout) findViewById(R.id.tip_layout);
		gallery = new GalleryFlow(this);
		tipText = new TextView(this);
		indexView = new GalleryIndexView(this);

		// The views are stacked bottom-up in tip_layout by id: the index view (id 3) sits at the
		// bottom, the tip text (id 2) sits above it, and the gallery (id 1) fills the space above
		// the text. The ABOVE rules refer to these ids, so changing an id means changing the rule
		// that points at it.
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		par.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		indexView.setId(3);
		container.addView(indexView, par);

		par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipText.setGravity(Gravity.CENTER_HORIZONTAL);
		tipText.setId(2);
		par.addRule(RelativeLayout.ABOVE, 3);
		container.addView(tipText, par);

		par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		gallery.setGravity(Gravity.CENTER_HORIZONTAL);
		gallery.setId(1);
		par.addRule(RelativeLayout.ABOVE, 2);
		container.addView(gallery, par);
	}

	private void setListener() {
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into the adapter's list, so the detail screen gets
				// the same GoodsModel that is shown at that slot.
				GoodsModel g = adapter.getItem(position);
				if (model.moduleType == 1) {
					Intent it = new Intent(Goods_3D_Gallery.this,
							Goods_Detial.class);
					it.putExtra("model", g);
					startActivity(it);
				} else {
					Intent it = new Intent(Goods_3D_Gallery.this,
							Coupon_Detial.class);
					it.putExtra("model", g);
					startActivity(it);
				}

			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each new selection shows that item's name and moves the index to the same
				// position, so both stay in step with the gallery.
				GoodsModel g = adapter.getItem(position);
				tipText.setText(g.name);
				indexView.setCurrentIndex(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	@Override
	public void goodsInitDataReturn(List<GoodsModel> data) {
		// A null or empty list leaves the adapter unset and the gallery empty.
		if (data != null && data.size() > 0) {
			adapter = new ObjListImageAdapter(this, data);
			gallery.setAdapter(adapter);

			// With a single item the index view becomes INVISIBLE, which keeps its space so the
			// text and gallery above it do not move; with five items it gets a count of 5.
			if (data.size() < 2) {
				indexView.setVisibility(View.INVISIBLE);
			} else {
				indexView.setCount(data.size());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData and setListener use the views it creates.
		initView();
		initData();
		setListener();
	}



}
