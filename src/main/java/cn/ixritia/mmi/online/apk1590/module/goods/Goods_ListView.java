/*
 * Shows a paged list of goods for the current module and loads more rows as the user scrolls to
 * the bottom. onCreate requests page 0, and nextPage requests each later page with the module URL
 * and a page index. goodsInitDataReturn appends each returned page to the list the adapter shows.
 * The isLoading flag blocks overlapping requests and, after a short or empty page, stops paging.
 * Tapping a row opens Goods_Detial for that item.
 */
package cn.ixritia.mmi.online.apk1590.module.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.module.adapter.ObjListAdapter;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.task.GoodsTask;

import java.util.ArrayList;
import java.util.List;

public class Goods_ListView extends BaseActivity {

	private ListView listView;

	private ObjListAdapter adapter;

	private List<GoodsModel> data;

	private Button backBtn;
	private Button btnRight;

	/**
	 * Index of the last row on screen; it is updated on every scroll and read when scrolling
	 * stops.
	 */
	private int lastVisibileItem = 0;

	/**
	 * Page index last requested: initData asks for page 0, and each nextPage call asks for the
	 * next one.
	 */
	private int pageIndex = 0;

	/**
	 * True while a page request is pending, and left true for good once a short or empty page has
	 * arrived.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_type_01_obj_list_layout);

		// The order matters: initListView needs listView from initView, and setListener uses the
		// backBtn that initTitleBar looks up.
		initView();
		initTitleBar();
		initListView();
		setListener();
	}

	private void initData() {
		data = new ArrayList<GoodsModel>();

		new GoodsTask(this, true).execute(new String[] { model.moduleUrl, "0" });
	}

	private void initListView() {
		initData();

		// The adapter wraps the same list that goodsInitDataReturn appends to, so notifying it is
		// enough to show new rows.
		adapter = new ObjListAdapter(this, data);
		listView.setAdapter(adapter);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_text)).setText(model.name);

		backBtn = (Button) findViewById(R.id.back_btn);
		// A value of 0 shows the back button, which steps the tab at TAB_INDEX back; any other
		// value hides the button.
		if (showBackBtn == 0) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppContext.getInstance().getTab(TAB_INDEX).backProgress();
				}
			});
		} else {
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
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
	}

	private void nextPage() {
		if (!isLoading) {
			// The index is raised before the request is made, so after the initial page 0 the
			// scroll loads ask for pages 1, 2 and so on.
			pageIndex++;
			new GoodsTask(this, false).execute(new String[] {
					model.moduleUrl, pageIndex + "" });
			isLoading = true;
		}
	}

	private void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext.getInstance().getTab(TAB_INDEX).backProgress();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Goods_ListView.this,
						Goods_Detial.class);
				intent.putExtra("model",
						adapter.getItem(position));
				startActivity(intent);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, with rows 15 to 19 on screen, firstVisibleItem 15 and
				// visibleItemCount 5 give 19.
				lastVisibileItem = firstVisibleItem + visibleItemCount - 1;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// The next page loads only when scrolling settles with the last adapter row
					// visible: for example, 19 + 1 equals an adapter count of 20.
					if ((lastVisibileItem + 1) == adapter.getCount())
						nextPage();
				}
			}
		});
	}

	@Override
	public void goodsInitDataReturn(List<GoodsModel> list) {
		// A null or empty list ends paging, because isLoading is left true.
		if (list != null && list.size() > 0) {
			data.addAll(list);

			adapter.notifyDataSetChanged();

			// A full page of 20 clears isLoading, so the next scroll to the end can load more; a
			// page of 12 rows, for example, keeps it set.
			if (list.size() < 20) {// 数据不足一页，不再加载
				isLoading = true;
			} else {
				isLoading = false;
			}
		} else {
			isLoading = true;
		}
	}

}
