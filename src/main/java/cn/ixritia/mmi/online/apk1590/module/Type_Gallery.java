/*
 * Lists the module's pages as full-width banner images with names in a ListView, and opens the
 * tapped page's screen inside the current tab. initView builds the header and list and starts the
 * TypeTask itself. initPageDataReturn installs the TypeListAdapter and the click listener on the
 * first non-empty page list. TypeListAdapter sizes each image from the screen width and reuses
 * recycled rows through ViewHold.
 */
package cn.ixritia.mmi.online.apk1590.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.task.TypeTask;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.List;

public class Type_Gallery extends BaseActivity {

	private TypeListAdapter adapter;
	private ListView listview;
	private Button backBtn;
	private Button btnRight;

	private void initData() {
		new TypeTask(this, true).execute(model.moduleUrl, "0");
	}

	private void initView() {
		setContentView(R.layout.module_type_03_gallery_layout);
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
		listview = (ListView) findViewById(R.id.listview);
		initData();
	}

	private void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is attached only after the adapter exists, so adapter is never null
				// here. An unmapped page type shows the error dialog; otherwise the page goes to
				// the target activity as the "model" extra.
				PageModel pageModel = adapter.getItem(position);
				Class<?> to = getClassByType(pageModel);
				if (to == null) {
					showErrorDialog();
				} else {
					Intent intent = new Intent(Type_Gallery.this, to);
					intent.putExtra("model", pageModel);
					AppContext.getInstance().getTab(TAB_INDEX).startActivityInLayout(intent, TAB_INDEX);
				}
			}
		});
	}

	@Override
	public void initPageDataReturn(final List<PageModel> pageList) {
		if (pageList != null && pageList.size() > 0) {
			// Only the first non-empty list is used. Later calls keep the existing adapter and
			// ignore the new list, and a null or empty list does nothing.
			if (adapter == null) {
				adapter = new TypeListAdapter(this, pageList);
				listview.setAdapter(adapter);
				setListener();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	class TypeListAdapter extends BaseAdapter {
		private List<PageModel> data;
		private ImageLoader imgLoader;
		private int viewHeight;
		private int viewWidth;
		/**
		 * Width-to-height ratio of each image, close to 20:9.
		 */
		private float ratio = 2.222222222f;

		public TypeListAdapter(Context context, List<PageModel> data) {
			this.data = data;
			String img_pre = PropertyManager.getInstance().getImagePre();
			
			imgLoader = new ImageLoader(img_pre,Contact.getListImgSavePath());
			// Each image spans the screen width, with height equal to width / ratio. A
			// 1080-pixel-wide screen gives a height of about 486 pixels, truncated by the int
			// cast.
			float dw = getResources().getDisplayMetrics().widthPixels;
			float dh = dw / ratio;

			viewHeight = (int) dh;
			viewWidth = (int) dw;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		public List<PageModel> getData() {
			return data;
		}

		@Override
		public PageModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold;
			// A new row is inflated and its views are cached in a ViewHold tag; a recycled row
			// reuses that holder instead of calling findViewById again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.module_type_03_gallery_item_layout, null);
				hold = new ViewHold();
				hold.img = (ImageView) convertView.findViewById(R.id.img);
				hold.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			PageModel model = getItem(position);
			// When the loader returns no bitmap, the loading drawable shows in its place.
			Bitmap bitmap = imgLoader.loadImage(model.icon, this);
			if (bitmap != null) {
				hold.img.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				hold.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.loading));
			}

			hold.name.setText(model.name);

			// Size is set on every bind, so recycled rows also get the computed width and height.
			hold.img.getLayoutParams().width = viewWidth;
			hold.img.getLayoutParams().height = viewHeight;
			return convertView;
		}

		public void setData(List<PageModel> data) {
			this.data = data;
		}

	}

	/**
	 * Caches a row's name and image views.
	 */
	class ViewHold {
		TextView name;
		ImageView img;
	}
}
