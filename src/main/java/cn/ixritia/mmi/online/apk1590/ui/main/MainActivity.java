/*
 * Builds the main screen as a TabHost of five tabs. The first four are configured from the rows
 * Database_Tab returns, and the fifth is TabMore. onCreate reads the rows in initData, creates one
 * intent per tab carrying its PageModel, adds the tabs, and then fills the custom bottom bar,
 * whose five channel views all route to onClick. onClick switches the TabHost by tag and swaps the
 * highlighted icon and text color. mCurTabId records the shown tab so the back key can be passed
 * to that tab's group through AppContext.
 */
package cn.ixritia.mmi.online.apk1590.ui.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.db.Database_Tab;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.task.CheckUpdateTask;
import cn.ixritia.mmi.online.framework.util.NetWorkUtil;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;

import java.util.List;

public class MainActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Static so setCurrentTabByTag can switch tabs from other classes; it stays null until
	 * setupIntent runs.
	 */
	public static TabHost mTabHost;
	Intent mFirst;
	Intent mSecond;
	Intent mThrid;
	Intent mForth;
	Intent mMoreIntent;
	RelativeLayout main;

	public LinearLayout tabLayout;
	/**
	 * Each bg_ array holds two drawable ids for one tab: index 0 is the unselected icon and index
	 * 1 the selected one.
	 */
	private int[] bg_0;
	private int[] bg_1;
	private int[] bg_2;
	private int[] bg_3;

	TextView mCateText1;
	TextView mCateText2;
	TextView mCateText3;
	TextView mCateText4;
	TextView mCateText5;

	private String[] tabName;

	public static String TAB_TAG_FIRST = "first";
	public static String TAB_TAG_SECOND = "second";
	public static String TAB_TAG_THRID = "thrid";
	public static String TAB_TAG_FORTH = "forth";
	public static String TAB_TAG_MORE = "more";

	private ImageView mBut1;
	ImageView mBut2;
	ImageView mBut3;
	ImageView mBut4;
	ImageView mBut5;

	/**
	 * Read from resources in onCreate; COLOR_SELECTED marks the current tab's label and
	 * COLOR_NORMAL the others.
	 */
	int COLOR_NORMAL;
	int COLOR_SELECTED;

	private List<PageModel> tabs;

	private Runnable checkUpdate = new Runnable() {

		@Override
		public void run() {
			checkUpdate();
		}
	};

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * Starts CheckUpdateTask only when a network is available; otherwise it shows a long toast and
	 * checks nothing.
	 */
	private void checkUpdate() {
		if (NetWorkUtil.isNetworkAvailable(MainActivity.this)) {
			new CheckUpdateTask(this, false).execute();
		} else {
			Toast.makeText(this, "network error.", Toast.LENGTH_LONG).show();
		}
	}

	private void initData() {
		tabName = new String[4];
		Database_Tab tabDB = new Database_Tab(this);
		tabs = tabDB.getTabs();
		// fewer than four tabs: onCreate finishes the activity
		if (tabs.size() >= 4) {
			PageModel pageModel = tabs.get(0);
			bg_0 = new int[] {
					ResourceUtil.getBaseUpIcon(this, pageModel.icon),
					ResourceUtil.getBaseDownIcon(this, pageModel.icon)
			};
			// Names longer than five characters are cut to four plus a dot, so "ABCDEFG" (seven)
			// becomes "ABCD.", while a five-character name is kept whole. The same rule is
			// repeated for the other three tabs.
			if (pageModel.name.length() > 5) {
				tabName[0] = pageModel.name.substring(0, 4) + ".";
			} else {
				tabName[0] = pageModel.name;
			}
			pageModel = tabs.get(1);
			bg_1 = new int[] {
					ResourceUtil.getBaseUpIcon(this, pageModel.icon),
					ResourceUtil.getBaseDownIcon(this, pageModel.icon)
			};
			if (pageModel.name.length() > 5) {
				tabName[1] = pageModel.name.substring(0, 4) + ".";
			} else {
				tabName[1] = pageModel.name;
			}
			pageModel = tabs.get(2);
			bg_2 = new int[] {
					ResourceUtil.getBaseUpIcon(this, pageModel.icon),
					ResourceUtil.getBaseDownIcon(this, pageModel.icon)
			};
			if (pageModel.name.length() > 5) {
				tabName[2] = pageModel.name.substring(0, 4) + ".";
			} else {
				tabName[2] = pageModel.name;
			}
			pageModel = tabs.get(3);
			bg_3 = new int[] {
					ResourceUtil.getBaseUpIcon(this, pageModel.icon),
					ResourceUtil.getBaseDownIcon(this, pageModel.icon)
			};
			if (pageModel.name.length() > 5) {
				tabName[3] = pageModel.name.substring(0, 4) + ".";
			} else {
				tabName[3] = pageModel.name;
			}
			prepareIntent(tabs);
		}
	}

	/**
	 * Casts the group AppContext holds at index 4 to TabMore; any other type there would throw
	 * ClassCastException.
	 */
	private void moreTabClear() {
		((TabMore) AppContext.getInstance().getTab(4)).removeAndClear();
	}

	/**
	 * Each of the four content tabs gets its PageModel under the "model" extra in row order; the
	 * more tab gets none.
	 */
	private void prepareIntent(List<PageModel> tabs) {
		mFirst = new Intent(this, TabFirst.class);
		mFirst.putExtra("model", tabs.get(0));
		mSecond = new Intent(this, TabSecond.class);
		mSecond.putExtra("model", tabs.get(1));
		mThrid = new Intent(this, TabThrid.class);
		mThrid.putExtra("model", tabs.get(2));
		mForth = new Intent(this, TabForth.class);
		mForth.putExtra("model", tabs.get(3));
		mMoreIntent = new Intent(this, TabMore.class);
	}

	private void prepareView() {
		tabLayout = (LinearLayout) findViewById(R.id.bottom_tab_layout);
		mBut1 = (ImageView) tabLayout.findViewById(R.id.imageView1);
		mBut2 = (ImageView) tabLayout.findViewById(R.id.imageView2);
		mBut3 = (ImageView) tabLayout.findViewById(R.id.imageView3);
		mBut4 = (ImageView) tabLayout.findViewById(R.id.imageView4);
		mBut5 = (ImageView) tabLayout.findViewById(R.id.imageView5);

		// The first tab starts with its selected icon and label color, matching mCurTabId's
		// starting value of channel1.
		mBut1.setImageResource(bg_0[1]);
		mBut2.setImageResource(bg_1[0]);
		mBut3.setImageResource(bg_2[0]);
		mBut4.setImageResource(bg_3[0]);
		mBut5.setImageResource(R.drawable.icon_base_up_12);

		// Clicks are taken on the channel containers, not on the image views, so onClick switches
		// on the channel ids.
		findViewById(R.id.channel1).setOnClickListener(this);
		findViewById(R.id.channel2).setOnClickListener(this);
		findViewById(R.id.channel3).setOnClickListener(this);
		findViewById(R.id.channel4).setOnClickListener(this);
		findViewById(R.id.channel5).setOnClickListener(this);

		mCateText1 = (TextView) tabLayout.findViewById(R.id.textView1);
		mCateText2 = (TextView) tabLayout.findViewById(R.id.textView2);
		mCateText3 = (TextView) tabLayout.findViewById(R.id.textView3);
		mCateText4 = (TextView) tabLayout.findViewById(R.id.textView4);
		mCateText5 = (TextView) tabLayout.findViewById(R.id.textView5);

		mCateText1.setTextColor(COLOR_SELECTED);
		mCateText2.setTextColor(COLOR_NORMAL);
		mCateText3.setTextColor(COLOR_NORMAL);
		mCateText4.setTextColor(COLOR_NORMAL);
		mCateText5.setTextColor(COLOR_NORMAL);

		mCateText1.setText(tabName[0]);
		mCateText2.setText(tabName[1]);
		mCateText3.setText(tabName[2]);
		mCateText4.setText(tabName[3]);
	}

	public static void setCurrentTabByTag(String tag) {
		mTabHost.setCurrentTabByTag(tag);
	}

	/**
	 * All five indicators share the app name and one icon; the visible labels and icons come from
	 * the bottom bar that prepareView fills. onClick and setCurrentTabByTag switch tabs by the
	 * tags given here.
	 */
	private void setupIntent() {
		mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec(TAB_TAG_FIRST, R.string.app_name, R.drawable.icon_base_up_12, mFirst));
		mTabHost.addTab(buildTabSpec(TAB_TAG_SECOND, R.string.app_name, R.drawable.icon_base_up_12, mSecond));
		mTabHost.addTab(buildTabSpec(TAB_TAG_THRID, R.string.app_name, R.drawable.icon_base_up_12, mThrid));
		mTabHost.addTab(buildTabSpec(TAB_TAG_FORTH, R.string.app_name, R.drawable.icon_base_up_12, mForth));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MORE, R.string.app_name, R.drawable.icon_base_up_12, mMoreIntent));
	}

	/**
	 * Starts at channel1 because the first tab is the one shown after onCreate; a repeat tap and
	 * the back key both read it.
	 */
	int mCurTabId = R.id.channel1;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is always consumed. Nothing happens on key down, and on key up the current
		// tab's group decides through backProgress whether to finish. For example, with the fourth
		// tab shown, getTab(3).backProgress() returning true finishes MainActivity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
				case KeyEvent.ACTION_UP:
					boolean exitFlag = false;
					switch (mCurTabId) {
						case R.id.channel1:
							exitFlag = AppContext.getInstance().getTab(0).backProgress();
							break;
						case R.id.channel2:
							exitFlag = AppContext.getInstance().getTab(1).backProgress();
							break;
						case R.id.channel3:
							exitFlag = AppContext.getInstance().getTab(2).backProgress();
							break;
						case R.id.channel4:
							exitFlag = AppContext.getInstance().getTab(3).backProgress();
							break;
						case R.id.channel5:
							exitFlag = AppContext.getInstance().getTab(4).backProgress();
							break;
						default:
							break;
					}
					if (exitFlag) {
						this.finish();
					}
					break;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab already shown does nothing, except on the more tab, where it clears that
		// tab again.
		if (mCurTabId == v.getId()) {
			if (mCurTabId == R.id.channel5) {
				moreTabClear();
			}
			return;
		}

		// Every icon and label is reset to its unselected state first, so afterwards only the
		// chosen tab is highlighted.
		mBut1.setImageResource(bg_0[0]);
		mBut2.setImageResource(bg_1[0]);
		mBut3.setImageResource(bg_2[0]);
		mBut4.setImageResource(bg_3[0]);
		mBut5.setImageResource(R.drawable.icon_base_up_12);

		mCateText1.setTextColor(COLOR_NORMAL);
		mCateText2.setTextColor(COLOR_NORMAL);
		mCateText3.setTextColor(COLOR_NORMAL);
		mCateText4.setTextColor(COLOR_NORMAL);
		mCateText5.setTextColor(COLOR_NORMAL);

		switch (v.getId()) {
			case R.id.channel1:
				mTabHost.setCurrentTabByTag(TAB_TAG_FIRST);
				mBut1.setImageResource(bg_0[1]);
				mCateText1.setTextColor(COLOR_SELECTED);
				break;

			case R.id.channel2:
				mTabHost.setCurrentTabByTag(TAB_TAG_SECOND);
				mBut2.setImageResource(bg_1[1]);
				mCateText2.setTextColor(COLOR_SELECTED);
				break;

			case R.id.channel3:
				mTabHost.setCurrentTabByTag(TAB_TAG_THRID);
				mBut3.setImageResource(bg_2[1]);
				mCateText3.setTextColor(COLOR_SELECTED);
				break;

			case R.id.channel4:
				mTabHost.setCurrentTabByTag(TAB_TAG_FORTH);
				mBut4.setImageResource(bg_3[1]);
				mCateText4.setTextColor(COLOR_SELECTED);
				break;

			case R.id.channel5:
				mTabHost.setCurrentTabByTag(TAB_TAG_MORE);
				mBut5.setImageResource(R.drawable.icon_base_down_12);
				mCateText5.setTextColor(COLOR_SELECTED);
				moreTabClear();
				break;

			default:
				break;
		}
		mCurTabId = v.getId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, and the
		// colors must be read before prepareView uses them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		COLOR_NORMAL = this.getResources().getColor(R.color.main_up);
		COLOR_SELECTED = this.getResources().getColor(R.color.main_down);
		super.onCreate(savedInstanceState);
		AppContext.getInstance().mainActivity = this;
		setContentView(R.layout.tab_content);
		main = (RelativeLayout) findViewById(R.id.main_layout);
		initData();
		if (tabs.size() < 4) {
			finish();
		} else {
			setupIntent();
			prepareView();
			mBut1.performClick();
		}
	}
}
