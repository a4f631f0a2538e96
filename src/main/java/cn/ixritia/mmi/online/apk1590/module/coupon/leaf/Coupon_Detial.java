/*
 * Coupon detail page built on BaseDetialActivity with two tabs, branches and comments. It fills
 * the header from the passed model at once, then loads the branch list; the tab buttons reload the
 * shared list container through loadList, and branchDataResult receives the output of BranchTask.
 */
package cn.ixritia.mmi.online.apk1590.module.coupon.leaf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.adapter.CouponBranchAdapter;
import cn.ixritia.mmi.online.apk1590.module.comm.BaseDetialActivity;
import cn.ixritia.mmi.online.apk1590.module.model.CouponBranchModel;
import cn.ixritia.mmi.online.apk1590.module.task.BranchTask;
import cn.ixritia.mmi.online.framework.cache.SimlpeImageLoader;

import java.util.List;

/**
 * 优惠券详情: 图片, 说明, 有效期, 适用分店, 评论, 收藏, 分享
 */
public class Coupon_Detial extends BaseDetialActivity implements View.OnClickListener {

	private View branchBtn, commBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		model = getIntent().getParcelableExtra("model");
		// Set before any task runs, so store and comment requests carry coupon type 2.
		objType = 2;
		setContentView(R.layout.module_type_coupon_detail_layout);
		initView();
		// Opens on the branch tab.
		selectBranch(true);
	}

	private void initView() {
		((TextView) findViewById(R.id.coupon_detial_title)).setText(model.name);
		((TextView) findViewById(R.id.coupon_detial_text)).setText(model.desc);
		((TextView) findViewById(R.id.coupon_time_tip)).setText(getString(R.string.detial_page_time_tip_pref)
				+ model.startTime + getString(R.string.detial_page_detial_end_time_tip_to) + model.endTime);
		new SimlpeImageLoader((ImageView) findViewById(R.id.coupon_detial_img), null)
				.execute(PropertyManager.getInstance().getImagePre() + model.detailImg);
		branchBtn = findViewById(R.id.coupon_detial_btn);
		commBtn = findViewById(R.id.coupon_common_detial_btn);
		psContainer = (LinearLayout) findViewById(R.id.ps_container);
		publishBtn = findViewById(R.id.submit);
		// One listener handles every button; onClick switches on the view id.
		int[] ids = { R.id.coupon_detial_back, R.id.coupon_detial_share, R.id.coupon_detial_store,
				R.id.coupon_detial_btn, R.id.coupon_common_detial_btn, R.id.submit };
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
	}

	/**
	 * 分店或评论页签
	 */
	private void selectBranch(boolean branch) {
		// The down drawable marks the selected tab, the up drawable the other.
		branchBtn.setBackgroundResource(branch ? R.drawable.type_detial_tab_down : R.drawable.type_detial_tab_up);
		commBtn.setBackgroundResource(branch ? R.drawable.type_detial_tab_up : R.drawable.type_detial_tab_down);
		if (branch) {
			// Branches cannot be posted to, so the publish button is hidden on this tab.
			publishBtn.setVisibility(View.GONE);
			// Loads branches for this coupon id; the result arrives in branchDataResult.
			loadList(new BranchTask(this), String.valueOf(model.id), "0");
		} else {
			showComment(R.string.can_not_comm_text_coupon);
		}
	}

	public void branchDataResult(List<CouponBranchModel> data) {
		// Same null-versus-empty handling as the comment and question lists, with its own empty
		// text.
		if (data == null)
			showTip(R.string.store_page_load_error);
		else if (data.size() == 0)
			showTip(R.string.no_data);
		else
			fillContainer(new CouponBranchAdapter(this, data));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_detial_back:
			finish();
			break;
		case R.id.coupon_detial_store:
			store();
			break;
		case R.id.coupon_detial_share:
			share(R.string.sns_share_coupon, R.string.coupon_page_share_dialog_title);
			break;
		case R.id.coupon_detial_btn:
			selectBranch(true);
			break;
		case R.id.coupon_common_detial_btn:
			selectBranch(false);
			break;
		case R.id.submit:
			// publishBtn is shown only on the comment tab, so this posts a comment.
			showInputDialog();
			break;
		}
	}
}
