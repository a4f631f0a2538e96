/*
 * Shows a two-item settings menu, clearing the cache and switching push notifications, inside an
 * app tab. The notification setting is read once from PropertyManager into isOpen, which both the
 * click handler and the adapter use. Tapping that entry flips isOpen, saves it and refreshes the
 * list so getView picks the open or closed toggle image. Entries are recognised by their display
 * names in initData, the click handler and getView, so a renamed entry must change in all three.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 设置菜单
 */
public class SettingsActivity extends BaseActivity {
	private Button btnLeft;
	private ListView mListView;
	private MorePageAdapter adapter;
	private List<PageModel> data;
	/**
	 * Mirror of the saved notification setting; rows are drawn from this field, not from
	 * PropertyManager.
	 */
	private boolean isOpen;
	private PropertyManager pm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_page_more);
		// initData must run before initView, because initView reads data.
		initData();
		initView();
		setListener();
	}
	
	private void initData() {
		pm = PropertyManager.getInstance();
		isOpen = pm.showMsgNotification();
		
		data = new LinkedList<PageModel>();
		PageModel model = new PageModel();
		model.name = "清除缓存";
		// The icon string is a key handed to ResourceUtil.getBaseUpIcon when the row is drawn.
		model.icon = "6";
		data.add(model);
		// A new instance is needed because the list holds references; reusing the first object
		// would make both entries the same model.
		model = new PageModel();  
		model.name = "推送通知";
		model.icon = "7";
		data.add(model);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.function_list);
		adapter = new MorePageAdapter();
		mListView.setAdapter(adapter);
		((TextView) findViewById(R.id.title)).setText(model.name);
		btnLeft = (Button) findViewById(R.id.btn_left);

		// The back button is shown only when showBackBtn is 0.
		if (showBackBtn == 0) {
			btnLeft.setVisibility(View.VISIBLE);
		} else {
			btnLeft.setVisibility(View.GONE);
		}

		findViewById(R.id.btn_right).setVisibility(View.GONE);
	}

	private void setListener() {
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyboard();
				// Back navigation goes through the current tab's backProgress rather than
				// finishing this activity.
				AppContext.getInstance().getTab(TAB_INDEX).backProgress();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PageModel model = adapter.getItem(position);
				// Clearing the cache is handed to the tab's dialog.
				if("清除缓存".equals(model.name)) {
					AppContext.getInstance().getTab(TAB_INDEX)
							.showCleanCacheDialog();
				} else if("推送通知".equals(model.name)){
					// Saving right after each flip keeps the stored value equal to isOpen;
					// notifyDataSetChanged then redraws the toggle image.
					if(isOpen) {
						isOpen = false;
						pm.saveShowMsgNotification(isOpen);
					} else {
						isOpen = true;
						pm.saveShowMsgNotification(isOpen);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	class MorePageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public PageModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_list_horizontal, null);
				holder = new ViewHolder();
				holder.text = ((TextView) convertView.findViewById(R.id.text));
				holder.icon = ((ImageView) convertView
						.findViewById(R.id.img_left));
				holder.right = ((ImageView) convertView
						.findViewById(R.id.img_right));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PageModel page = getItem(position);
			holder.text.setText(page.name);

			int iconRes = ResourceUtil.getBaseUpIcon(SettingsActivity.this,
					page.icon);
			// A result of 0 means no icon matched the key, so the placeholder is shown.
			if (iconRes == 0) {
				holder.icon.setImageResource(R.drawable.place);
			} else {
				holder.icon.setImageResource(iconRes);
			}
			
			// The clear-cache row gets a transparent image so a recycled row cannot keep a toggle
			// image.
			if("清除缓存".equals(page.name)) {
				holder.right.setImageResource(android.R.color.transparent);
			} else if("推送通知".equals(page.name)) {
				if(isOpen) {
					iconRes = R.drawable.toggle_btn_open;
				} else {
					iconRes = R.drawable.toggle_btn_close;
				}
				holder.right.setImageResource(iconRes);
			}
			// 右侧图标不单独响应点击
			holder.right.setClickable(false);
			return convertView;
		}

		private class ViewHolder {
			TextView text;
			ImageView icon;
			ImageView right;
		}
	}

}
