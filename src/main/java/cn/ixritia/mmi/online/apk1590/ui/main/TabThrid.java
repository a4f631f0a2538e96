/*
 * Hosts the third tab. onCreate registers it in AppContext as tabThrid with TAB_INDEX 2 and
 * installs an empty ViewFlipper that onResume fills through initPage on first show. If the stored
 * page class is one of the three login-gated pages, every resume clears the flipper. When logged
 * in, that page restarts with the stored model; after a logout, the tab rebuilds its default page.
 */
package cn.ixritia.mmi.online.apk1590.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ViewFlipper;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk1590.ui.activity.InfoCenterActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.MyFavouritesActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.ShoppingCartActivity;

public class TabThrid extends BaseActivityGroup{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAB_INDEX = 2;
		AppContext.getInstance().tabThrid = this;
		
		LayoutInflater inflater = getLayoutInflater();
		mMainLayout = (ViewFlipper)inflater.inflate(R.layout.tab_common_layout, null);
		setContentView(mMainLayout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A null inherited clazz means this tab has not chosen a page yet.
		if(clazz == null){ initPage(); 
		} else {
			if(AppContext.getInstance().isLogin()){
				String name = clazz.getName();
				if(name.equals(InfoCenterActivity.class.getName()) || name.equals(MyFavouritesActivity.class.getName()) || name.equals(ShoppingCartActivity.class.getName())){
					// Children and views are cleared before restarting, so only the new page
					// remains; showBackBtn -1 is passed along with the stored model.
					mChilds.clear();
					mMainLayout.removeAllViews();
					Intent intent = new Intent(TabThrid.this, clazz);
					intent.putExtra("model", model);
					intent.putExtra("showBackBtn", -1);
					startActivityInLayout(intent, TAB_INDEX);
				}
			} else {
				String name = clazz.getName();
				if(name.equals(InfoCenterActivity.class.getName()) || name.equals(MyFavouritesActivity.class.getName()) || name.equals(ShoppingCartActivity.class.getName())){
					mChilds.clear();
					mMainLayout.removeAllViews();
					// Logged out, the gated page is discarded and initPage rebuilds the tab's
					// default content.
					initPage();
				}
			}
		}
	}
}
