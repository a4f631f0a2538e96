/*
 * Builds an about screen with a title bar, an app info line and a list of three tappable rows:
 * update check, sharing, and an expandable about entry. The title bar has an optional back button
 * and a right button that calls AppContext.startCs. onCreate must run initView before initContent,
 * because initContent uses the container, inflater and resources that initView stores. Each row
 * gets an id of BASE_ID plus a running index, and one shared click listener dispatches on those
 * ids. So the row order in initContent fixes which action each row triggers.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.module.task.CheckUpdateTask;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;

public class AboutAppActivity extends BaseActivity {
	/**
	 * Base for row view ids: rows get 128, 129 and 130 in build order, matching the click
	 * listener's cases.
	 */
	private final static int BASE_ID = 128;
	private Resources resources;
	private LinearLayout container;
	/**
	 * Next row offset handed out by getItemView. initContent resets it to 0 so rebuilt rows get
	 * the same ids again.
	 */
	private int index;
	private LayoutInflater inflater;
	private Button btnLeft;
	private Button btnRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_app);
		initView();
		initContent(container);
	}

	private void initView() {
		resources = getResources();
		TextView textTitle = (TextView) findViewById(R.id.title);
		textTitle.setText(model.name);
		btnLeft = (Button) findViewById(R.id.btn_left);
		// showBackBtn comes from the base class; only the value 0 shows the back button and wires
		// it to the shared listener.
		if (showBackBtn == 0) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(itemClickListener);
		} else {
			btnLeft.setVisibility(View.GONE);
		}
		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.start_sdk_up);
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.getInstance().startCs();
			}
		});
		findViewById(R.id.right_btn_split_line).setVisibility(View.VISIBLE);
		container = (LinearLayout) findViewById(R.id.container);
		inflater = getLayoutInflater();
		TextView textInfo = (TextView) findViewById(R.id.app_info);
		// The app_info string is a format pattern whose single argument is the app name.
		textInfo.setText(String.format(resources.getString(R.string.app_info), resources.getString(R.string.app_name)));
	}

	private void initContent(LinearLayout container) {
		// Clearing first lets the click listener call this again as a rebuild without duplicating
		// rows.
		container.removeAllViews();
		index = 0;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View item = getItemView(R.drawable.ic_update, resources.getString(R.string.check_update));
		// setSelector runs before addView, so any separator it adds lands in the container just
		// above this row.
		setSelector(item, 0);
		container.addView(item, layoutParams);
		// The later rows share a params object of their own, so the first row has no top margin
		// and every later row is 1 pixel below the one above it.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 1;
		item = getItemView(R.drawable.ic_share, resources.getString(R.string.share_sns));
		setSelector(item, 1);
		container.addView(item, layoutParams);
		item = getItemView(R.drawable.ic_about_app, resources.getString(R.string.about) + resources.getString(R.string.app_name));
		setSelector(item, 2);
		container.addView(item, layoutParams);
	}


	private void addBreakLine() {
		ImageView breakLineView = new ImageView(this);
		breakLineView.setBackgroundResource(R.drawable.list_separator);
		// Appends a separator one pixel high and as wide as the container at the container's
		// current end.
		container.addView(breakLineView, LayoutParams.MATCH_PARENT, 1);
	}

	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				// The keyboard is closed before the tab at TAB_INDEX is asked to go back.
				closeSoftKeyboard();
				AppContext.getInstance().getTab(TAB_INDEX).backProgress();
				break;
			case BASE_ID:
				CheckUpdateTask update = new CheckUpdateTask(AppContext.getInstance().mainActivity, true);
				update.execute();
				break;
			case BASE_ID + 1:
				// The second format argument is an empty string, so only the app name is filled
				// into the share text.
				String sharemsg = String.format(getResources().getString(R.string.sns_share_app), getResources().getString(R.string.app_name), "");
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TEXT, sharemsg);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(it, getResources().getString(R.string.share)));
				break;
			case BASE_ID + 2:
				View expandView = v.findViewById(R.id.expand);
				// This row toggles. When it is open, the whole list is rebuilt from freshly
				// inflated rows, which collapses it. When it is closed, the detail text is filled
				// in and shown.
				if (expandView.getVisibility() == View.VISIBLE) {
					initContent(container);
				} else {
					TextView detail01 = (TextView) expandView.findViewById(R.id.textView1);
					detail01.setText(String.format(getResources().getString(R.string.app_detail_01), getResources().getString(R.string.app_name)));
					expandView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	private View getItemView(int headImg, String title) {
		View item = inflater.inflate(R.layout.item_list_horizontal_expanded, null);
		// Post-increment means the first call after a reset gets id 128 and leaves index at 1.
		item.setId(BASE_ID + index++);
		item.findViewById(R.id.img_right).setVisibility(View.GONE);
		ImageView headImgView = (ImageView) item.findViewById(R.id.img_left);
		// An icon id of zero or a null title leaves the inflated layout's defaults in place.
		if (headImg != 0) {
			headImgView.setImageResource(headImg);
		}
		TextView titleText = (TextView) item.findViewById(R.id.text);
		if (title != null) {
			titleText.setText(title);
		}
		item.setOnClickListener(itemClickListener);
		return item;
	}

	private void setSelector(View v, int position) {
		// Backgrounds and separators apply only when Contact.style is 1. Other styles keep the
		// inflated row look, and positions outside 0 to 2 are ignored.
		if (Contact.style == 1) {
			if (position == 0) {
				int drawableId = ResourceUtil.getDrableResourceID(this, "about_item_top_round");
				v.setBackgroundDrawable(getResources().getDrawable(drawableId));
			} else if (position == 1) {
				int drawableId = ResourceUtil.getDrableResourceID(this, "about_item_center");
				v.setBackgroundDrawable(getResources().getDrawable(drawableId));
				// Position 0 adds no separator, so lines appear only between rows: before the
				// second row and before the third.
				addBreakLine();
			} else if (position == 2) {
				int drawableId = ResourceUtil.getDrableResourceID(this, "about_item_bottom_round");
				v.setBackgroundDrawable(getResources().getDrawable(drawableId));
				addBreakLine();
			}
		}
	}
}
