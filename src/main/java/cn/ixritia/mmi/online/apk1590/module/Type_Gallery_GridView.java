/*
 * Shows a module screen that splits one paged list of PageModel items between a swipeable image
 * gallery at the top and a grid below, with a next-page button. onCreate runs initView, which
 * inflates the layout and wires the title bar buttons. It then builds the gallery, builds the grid
 * and requests page 0, and attaches listeners last, because they need grid, gallery and
 * btnNextPage to exist. Each list handed to initPageDataReturn is split by isBigImg between the
 * two adapters. Tapping any item resolves a target activity from its model and opens it inside the
 * current tab, passing the model as the "model" extra.
 */
package cn.ixritia.mmi.online.apk1590.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.adapter.GalleryAdapter;
import cn.ixritia.mmi.online.apk1590.module.adapter.GridAdapter;
import cn.ixritia.mmi.online.apk1590.module.task.TypeTask;
import cn.ixritia.mmi.online.apk1590.ui.view.GalleryIndexView;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;
import cn.ixritia.mmi.online.framework.view.MyGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 说明 画廊&gridview
 */
public class Type_Gallery_GridView extends BaseActivity {
	/**
	 * Built in code rather than taken from the layout, and placed inside the ad_container
	 * RelativeLayout.
	 */
	private MyGallery gallery;
	private GridView grid;
	private Button backBtn;
	private Button btnRight;
	private GridAdapter gridAdapter;
	private GalleryAdapter galleryAdapter;
	/**
	 * Caption strip laid over the gallery's bottom edge, showing the selected item's name;
	 * indexView sits at its right end.
	 */
	private TextView textIndex;
	private GalleryIndexView indexView;
	private RelativeLayout container;
	private Button btnNextPage;

	/**
	 * Number of the last page requested. It is 0 for the page sent by initGridData, and each
	 * next-page tap increments it before requesting, so the first tap asks for page 1;
	 * initPageDataReturn reads it to tell the first page from later ones.
	 */
	private int pageIndex = 0;

	/**
	 * The gallery starts with an empty list; items are added later by initPageDataReturn through
	 * galleryAdapter.getData().
	 */
	private void initGallery() {
		List<PageModel> data = new ArrayList<PageModel>();

		container = (RelativeLayout) findViewById(R.id.ad_container);
		gallery = new MyGallery(this);
		galleryAdapter = new GalleryAdapter(this, data);
		gallery.setAdapter(galleryAdapter);
		textIndex = new TextView(this);
		// The ALIGN_BOTTOM rule on txtLp refers to this ID 1, which lines the caption strip up
		// with the gallery's bottom edge; changing one without the other detaches the caption.
		gallery.setId(1);
		gallery.setSpacing(1);
		container.addView(gallery, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams txtLp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout textLayout = new RelativeLayout(this);
		txtLp.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		container.addView(textLayout, txtLp);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		textIndex.setBackgroundResource(R.drawable.float_bg);
		textIndex.setGravity(Gravity.CENTER_VERTICAL);
		textIndex.setPadding(20, 0, 0, 0);
		textIndex.setTextColor(getResources().getColor(R.color.white));
		textLayout.addView(textIndex, lp);

		// The page indicator is vertically centered at the right of the same strip, on top of the
		// caption, which spans the full width.
		indexView = new GalleryIndexView(this);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		textLayout.addView(indexView, rllp);
	}

	/**
	 * 初始化数据
	 * */
	private void initGridData() {
		// The same constructor argument true is used by the next-page button; the request carries
		// the module URL and the page number as strings.
		TypeTask task = new TypeTask(this, true);
		// The first page is always requested as "0", matching the starting value of pageIndex.
		task.execute(new String[] { model.moduleUrl, "0" });

	}

	private void initGridView() {
		grid = (GridView) findViewById(R.id.type_grid);
		List<PageModel> data = new ArrayList<PageModel>();
		gridAdapter = new GridAdapter(this, data);
		grid.setAdapter(gridAdapter);

		// The request goes out only after the grid adapter exists and after initGallery has
		// already created the gallery adapter, since initPageDataReturn adds to both adapters'
		// lists.
		initGridData();
	}

	/***
	 * 初始化布局
	 */
	private void initView() {
		setContentView(R.layout.module_type_01_gallery_grid_layout);
		((TextView) findViewById(R.id.title_text)).setText(model.name);
		btnNextPage = (Button) findViewById(R.id.btn_next_page);
		btnNextPage.setBackgroundDrawable(SelectorUtil.newSelector(this,
				R.drawable.btn_load_next_page_up,
				R.drawable.btn_load_next_page_down, -1, -1));
		backBtn = (Button) this.findViewById(R.id.back_btn);
		// showBackBtn is inherited; only the value 0 shows the back button, which steps back
		// within the tab at TAB_INDEX.
		if (showBackBtn == 0) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new OnClickListener() {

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
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext.getInstance().startCs();
			}
		});
		findViewById(R.id.right_btn_split_line).setVisibility(View.VISIBLE);
		// Order matters: setListener dereferences the gallery, grid and next-page button created
		// above it.
		initGallery();
		initGridView();
		setListener();
	}

	private void setListener() {
		// The destination class comes from getClassByType on the tapped model; a null result shows
		// the error dialog instead of starting anything.
		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PageModel data = gridAdapter.getItem(position);
				Class<?> cls = getClassByType(data);
				if (null != cls) {
					Intent intent = new Intent(Type_Gallery_GridView.this, cls);
					intent.putExtra("model", data);
					AppContext.getInstance().getTab(TAB_INDEX)
							.startActivityInLayout(intent, TAB_INDEX);
				} else {
					showErrorDialog();
				}
			}
		});
		// Same routing as the grid, reading the model from the gallery adapter instead.
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PageModel data = galleryAdapter.getItem(position);
				Class<?> cls = getClassByType(data);
				if (null != cls) {
					Intent intent = new Intent(Type_Gallery_GridView.this, cls);
					intent.putExtra("model", data);
					AppContext.getInstance().getTab(TAB_INDEX)
							.startActivityInLayout(intent, TAB_INDEX);
				} else {
					showErrorDialog();
				}
			}
		});

		// Keeps the caption text and the indicator position in step with the gallery item the user
		// swipes to.
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				textIndex.setText(galleryAdapter.getItem(position).name);
				indexView.setCurrentIndex(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btnNextPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex++;
				TypeTask task = new TypeTask(Type_Gallery_GridView.this, true);
				task.execute(new String[] { model.moduleUrl, pageIndex + "" });
			}
		});
	}

	/**
	 * Models with isBigImg equal to 1 go to the gallery and all others to the grid; inside the
	 * loop, model names each returned item and hides the inherited model field.
	 */
	@Override
	public void initPageDataReturn(List<PageModel> data) {
		if (data != null && data.size() > 0) {
			for (PageModel model : data) {
				if (model.isBigImg == 1) {
					galleryAdapter.getData().add(model);
				} else {
					gridAdapter.getData().add(model);
				}
			}
			// The button shows only when the grid holds a positive multiple of 20 items: 40 grid
			// items show it, while 35 or 0 hide it. The count is the running total over all pages,
			// not the size of this page.
			if (gridAdapter.getCount() > 0 && gridAdapter.getCount() % 20 == 0) {
				btnNextPage.setVisibility(View.VISIBLE);
			} else {
				btnNextPage.setVisibility(View.GONE);
			}
		} else {
			// On an empty or null page, the caption appears only if the gallery already has items,
			// and the indicator only when there are at least two; with no gallery items, both are
			// hidden.
			if (galleryAdapter.getCount() > 0) {
				textIndex.setVisibility(View.VISIBLE);
				if (galleryAdapter.getCount() > 1) {
					indexView.setVisibility(View.VISIBLE);
					indexView.setCount(galleryAdapter.getCount());
				}
			} else {
				textIndex.setVisibility(View.GONE);
				indexView.setVisibility(View.GONE);
			}
			btnNextPage.setVisibility(View.GONE);
		}
		// The gallery adapter is notified and the caption set to the first item's name only while
		// pageIndex is 0; later pages refresh just the grid.
		if (pageIndex == 0 && galleryAdapter.getCount() > 0) {
			galleryAdapter.notifyDataSetChanged();
			textIndex.setText(galleryAdapter.getItem(0).name);
			if (galleryAdapter.getCount() > 1) {
				indexView.setVisibility(View.VISIBLE);
				indexView.setCount(galleryAdapter.getCount());
			}
		}
		// The grid is refreshed on every call, including empty pages.
		gridAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

}
