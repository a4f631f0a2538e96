/*
 * Base for pages shown inside a tab: reads the page model, back-button flag and tab index from the
 * launching intent, pushes itself onto that tab's BaseActivityGroup stack, and routes dialogs,
 * page-class lookup and navigation through that group.
 */
package cn.ixritia.mmi.online.apk1590.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;

import java.util.List;

/**
 * @描述: tab页中的页面基类，由所在tab的BaseActivityGroup启动
 */
public class BaseActivity extends BaseActivityFull {

	/** 页面配置，extra "model" */
	public PageModel model;
	/** 0:显示返回按钮，extra "showBackBtn" */
	public int showBackBtn;
	/** 所在tab，extra "tab_index" */
	public int TAB_INDEX;

	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		model = intent.getParcelableExtra("model");
		showBackBtn = intent.getIntExtra("showBackBtn", 0);
		TAB_INDEX = intent.getIntExtra("tab_index", 0);
		// Must come after TAB_INDEX is read, since getTab() resolves the group from it.
		getTab().putStack(this);
	}

	private BaseActivityGroup getTab() {
		// Looked up on each call from the AppContext singleton rather than cached.
		return AppContext.getInstance().getTab(TAB_INDEX);
	}

	@Override
	public void showProgressDialog() {
		// 用所在的tab作为对话框的context
		progress = new ProgressDialog(getTab());
		progress.setMessage(getResources().getString(R.string.base_activity_progress_message));
		progress.show();
	}

	@Override
	public void dismiss() {
		// Null until showProgressDialog has run at least once.
		if (progress != null) {
			progress.dismiss();
		}
	}

	public void showErrorDialog() {
		getTab().showErrorDialog();
	}

	public Class<?> getClassByType(PageModel model) {
		return getTab().getClassByType(model);
	}

	/** 在tab中打开页面 */
	public void startActivityByGroup(Intent intent) {
		// Passes this page's own tab index, so the new page opens in the same tab.
		getTab().startActivityInLayout(intent, TAB_INDEX);
	}

	/** TypeTask的结果，子类处理 */
	public void initPageDataReturn(List<PageModel> data) {
	}

	/** GoodsTask和CouponTask的结果，子类处理 */
	public void goodsInitDataReturn(List<GoodsModel> data) {
	}
}
