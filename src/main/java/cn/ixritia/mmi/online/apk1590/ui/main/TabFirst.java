/*
 * Hosts the first tab as an activity group that shows its pages in a ViewFlipper and rebuilds
 * login-dependent pages each time it resumes.
 */
package cn.ixritia.mmi.online.apk1590.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ViewFlipper;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk1590.ui.activity.InfoCenterActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.MyFavouritesActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.ShoppingCartActivity;

public class TabFirst extends BaseActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index 0 is the slot MainActivity passes to AppContext.getTab for channel1, and the one
		// TabLoginDialog uses to place its dialog.
		TAB_INDEX = 0;
		AppContext.getInstance().tabFirst = this;
		mMainLayout = (ViewFlipper) getLayoutInflater().inflate(R.layout.tab_common_layout, null);
		setContentView(mMainLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When clazz names InfoCenterActivity, MyFavouritesActivity or ShoppingCartActivity, the
		// flipper and mChilds are emptied and the page is rebuilt. If logged in, the same class
		// restarts with the stored model and showBackBtn -1; if not, initPage runs instead. Any
		// other clazz is left alone.
		if (clazz == null) {
			this.initPage();
		} else {
			if (AppContext.getInstance().isLogin()) {
				String name = clazz.getName();
				if (name.equals(InfoCenterActivity.class.getName()) || name.equals(MyFavouritesActivity.class.getName())
						|| name.equals(ShoppingCartActivity.class.getName())) {
					mChilds.clear();
					mMainLayout.removeAllViews();
					Intent intent = new Intent(this, clazz);
					intent.putExtra("model", model);
					intent.putExtra("showBackBtn", -1);
					this.startActivityInLayout(intent, TAB_INDEX);
				}
			} else {
				String name = clazz.getName();
				if (name.equals(InfoCenterActivity.class.getName()) || name.equals(MyFavouritesActivity.class.getName())
						|| name.equals(ShoppingCartActivity.class.getName())) {
					mChilds.clear();
					mMainLayout.removeAllViews();
					this.initPage();
				}
			}
		}
	}
}
