/*
 * Shows the module's pages as images in a GalleryFlow, with a caption and a position indicator
 * below it. Tapping an item opens that page's screen inside the current tab. onCreate builds the
 * views, starts a TypeTask on the module URL, then attaches listeners. initPageDataReturn, given a
 * non-empty page list, creates the ImageAdapter. Both listeners read that adapter, which stays
 * null until then, but the gallery has no items to select or tap before an adapter is set.
 */
package cn.ixritia.mmi.online.apk1590.module;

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
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.adapter.ImageAdapter;
import cn.ixritia.mmi.online.apk1590.module.task.TypeTask;
import cn.ixritia.mmi.online.apk1590.ui.view.GalleryIndexView;
import cn.ixritia.mmi.online.framework.view.GalleryFlow;

import java.util.List;

/** 3D画廊 */
public class Type_3D_Gallery extends BaseActivity {

	private Button backBtn;
	private GalleryFlow gallery;
	private TextView tipText;
	private GalleryIndexView indexView;
	private RelativeLayout container;
	private Button btnRight;
	/**
	 * Set only when a non-empty page list arrives; each such call replaces it.
	 */
	private ImageAdapter adapter;

	private void initData() {
		new TypeTask(this, true).execute(model.moduleUrl, "0");
	}

	private void initView() {
		setContentView(R.layout.module_type_04_3d_gallery_layout);
		TextView title = (TextView) this.findViewById(R.id.title_text);
		title.setText(model.name);

		backBtn = (Button) this.findViewById(R.id.back_btn);
		// Any non-zero showBackBtn hides the back button; when shown, it calls backProgress on the
		// tab at TAB_INDEX.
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
		this.findViewById(R.id.right_btn_split_line).setVisibility(View.VISIBLE);
		
		container = (RelativeLayout) findViewById(R.id.tip_layout);
		gallery = new GalleryFlow(this);
		tipText = new TextView(this);
		indexView = new GalleryIndexView(this);
		RelativeLayout.LayoutParams params_indexView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_indexView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params_indexView.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The views are stacked by id in the tip_layout container. The index view (id 3) sits at
		// the bottom, the caption (id 2) above it, and the gallery (id 1) fills the rest above the
		// caption. Changing an id breaks the ABOVE rule that points at it.
		indexView.setId(3);
		container.addView(indexView, params_indexView);

		RelativeLayout.LayoutParams params_tipText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipText.setGravity(Gravity.CENTER_HORIZONTAL);
		tipText.setId(2);
		params_tipText.addRule(RelativeLayout.ABOVE, 3);
		container.addView(tipText, params_tipText);

		RelativeLayout.LayoutParams params_gallery = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		gallery.setGravity(Gravity.CENTER_HORIZONTAL);
		gallery.setId(1);
		params_gallery.addRule(RelativeLayout.ABOVE, 2);
		container.addView(gallery, params_gallery);
	}

	private void setListener() {
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the tapped page by position; a page whose type getClassByType cannot
				// map to an activity shows the error dialog instead of navigating.
				PageModel pageModel = adapter.getItem(position);
				Class<?> to = getClassByType(pageModel);
				if (to == null) {
					showErrorDialog();
				} else {
					Intent intent = new Intent(Type_3D_Gallery.this, to);
					intent.putExtra("model", pageModel);
					// The target activity is started inside the tab's layout and receives the page
					// as the "model" extra.
					AppContext.getInstance().getTab(TAB_INDEX).startActivityInLayout(intent, TAB_INDEX);
				}
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				PageModel pageModel = adapter.getItem(position);
				// Each selection sets the caption to the page name and moves the indicator to the
				// same position.
				tipText.setText(pageModel.name);
				indexView.setCurrentIndex(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void initPageDataReturn(final List<PageModel> pageList) {
		if (pageList != null && pageList.size() > 0) {
			adapter = new ImageAdapter(this, pageList);
			gallery.setAdapter(adapter);
			// With fewer than two pages, the indicator is hidden but keeps its space, since
			// INVISIBLE views still take part in layout. A null or empty list changes nothing.
			if (adapter.getCount() < 2) {
				indexView.setVisibility(View.INVISIBLE);
			} else {
				indexView.setCount(pageList.size());
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		setListener();
	}
}
