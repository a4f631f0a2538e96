/*
 * Shows a module's goods or coupons in a CoverFlow, with the selected item's name and a
 * GalleryIndexView stacked beneath it. onCreate builds the title bar and the views. It then
 * requests page "0" from model.moduleUrl, using a GoodsTask for moduleType 1 or a CouponTask
 * otherwise, and attaches the listeners. goodsInitDataReturn wraps a non-empty list in a
 * DivAdapter, selects the first item and sets the index count. From then on, selection updates the
 * tip text and index, and a tap opens Goods_Detial or Coupon_Detial with the item as the "model"
 * extra.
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
import cn.ixritia.mmi.online.apk1590.module.adapter.DivAdapter;
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.task.CouponTask;
import cn.ixritia.mmi.online.apk1590.module.task.GoodsTask;
import cn.ixritia.mmi.online.apk1590.ui.view.GalleryIndexView;
import cn.ixritia.mmi.online.framework.view.CoverFlow;

import java.util.List;

/**
 * 类型=1 图片划页展示 商品，优惠券
 */
public class Goods_Div_Gallery extends BaseActivity {
	private CoverFlow galleryFlow;
	private TextView tipText;
	/**
	 * Stays null until a non-empty list reaches goodsInitDataReturn; the click and selection
	 * listeners both look items up in it.
	 */
	private DivAdapter adapter;
	private Button backBtn;
	private Button btnRight;
	private RelativeLayout container;
	private GalleryIndexView indexView;
	
	/**
	 * Page "0" is the only page this screen asks for; moduleType 1 picks the goods task, and every
	 * other value picks the coupon task.
	 */
	private void initData() {
		if (model.moduleType == 1) {
			new GoodsTask(this, true).execute(model.moduleUrl, "0");
		} else {
			new CouponTask(this, true).execute(model.moduleUrl, "0");
		}
	}
	
	private void initView() {
		setContentView(R.layout.module_obj_div_gallery_layout);
		((TextView) findViewById(R.id.title_text)).setText(model.name);
		backBtn = (Button) findViewById(R.id.back_btn);
		// Only a showBackBtn of 0 shows the back button, which steps back through the AppContext
		// tab at TAB_INDEX; otherwise GONE removes it from the layout.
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
		tipText = new TextView(this);
		
		indexView = new GalleryIndexView(this);
		// The layout is built bottom-up: the index view gets id 1 and sits at the bottom centre,
		// the tip text gets id 2 and sits above it, and the CoverFlow, which has no id, fills the
		// space above the text. Text and index use WRAP_CONTENT here, so they are centred rather
		// than stretched across the width.
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		par.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		indexView.setId(1);
		container.addView(indexView,par);
		
		par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipText.setGravity(Gravity.CENTER_HORIZONTAL);
		par.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		tipText.setId(2);
		par.addRule(RelativeLayout.ABOVE, 1);
		container.addView(tipText,par);
		
		par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		par.addRule(RelativeLayout.ABOVE, 2);
		galleryFlow = new CoverFlow(this);
		container.addView(galleryFlow,par);
	}
	private void setListener(){
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// moduleType decides the target screen here too, so goods open Goods_Detial and
				// coupons open Coupon_Detial, each with the tapped item.
				if (model.moduleType == 1) {
					Intent it = new Intent(Goods_Div_Gallery.this, Goods_Detial.class);
					it.putExtra("model", adapter.getItem(position));
					Goods_Div_Gallery.this.startActivity(it);
				} else {
					Intent it = new Intent(Goods_Div_Gallery.this, Coupon_Detial.class);
					it.putExtra("model", adapter.getItem(position));
					Goods_Div_Gallery.this.startActivity(it);
				}
			}
        });
		
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The index moves to the selected position and the tip text shows that item's
				// name, so both track the flow as it turns.
				GoodsModel g = adapter.getItem(position);
				indexView.setCurrentIndex(position);
				tipText.setText(g.name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	@Override
	public void goodsInitDataReturn(List<GoodsModel> data) {
		// When the list is null or empty, no adapter is set and the CoverFlow stays blank.
		if (data != null && data.size() > 0) {
			adapter = new DivAdapter(this, data); 
			galleryFlow.setAdapter(adapter);
			// The flow starts on the first item with an animation duration of 1000. A list of 3
			// items gives the index a count of 3, while a single item hides it with INVISIBLE,
			// which keeps its space.
			galleryFlow.setSelection(0, true);
			galleryFlow.setAnimationDuration(1000);
			
			if(data.size() < 2){
				indexView.setVisibility(View.INVISIBLE);
			}else{
				indexView.setCount(data.size());
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the views must exist before initData and setListener touch them.
		initView();
		initData();
		setListener();
	}
}
