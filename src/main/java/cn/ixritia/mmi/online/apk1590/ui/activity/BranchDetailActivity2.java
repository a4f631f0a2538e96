/*
 * Shows one chain shop passed in as a Parcelable extra: a swipeable image gallery across the top,
 * a page-dot indicator over its lower edge, and a bordered panel below with the shop's
 * description, address and phone. onCreate runs initData, initView and initContent in that order,
 * because each needs state the one before it set: first the image URL list, then the scroll
 * container. Each info view gets an id counted up from BASE_ID, and the shared click listener maps
 * the address and phone ids back to opening the map or the dialer. GalleryAdapter draws its pages
 * from the same imgUrls list that initData filled.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.ChainShopModel;
import cn.ixritia.mmi.online.apk1590.ui.view.GalleryIndexView;
import cn.ixritia.mmi.online.apk1590.ui.view.UGallery;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.manager.DisplayManager;
import cn.ixritia.mmi.online.framework.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class BranchDetailActivity2 extends BaseActivityFull {

	/**
	 * Reference image size; only its ratio matters here (360/640 = 0.5625), used to derive the
	 * gallery height from the screen width and to size the fallback picture.
	 */
	private final int oWidth = 640;
	private final int oHeight = 360;

	private RelativeLayout layout;
	private LayoutInflater inflater;
	private List<String> imgUrls;
	private GalleryIndexView indexView;

	private UGallery mGallery;
	private GalleryAdapter adapter;
	private RelativeLayout container;
	private static final int BASE_ID = 32; // 基础ID
	private int index = 0; // id的偏移量，用于迭代使用。

	private int galleryWidth;
	private int galleryHeight;

	private ChainShopModel mChainShopModel;
	private DisplayManager dm;

	private Button btnLeft;

	private ScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put a ChainShopModel under this key; initData and initView dereference
		// it directly, so without it they end in a NullPointerException.
		mChainShopModel = getIntent().getParcelableExtra("chainShopModel");

		initData();

		// dm must be set before initView, which converts dp paddings through it.
		dm = DisplayManager.getInstance(this);

		layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_about_com, null);
		setContentView(layout);
		// initView creates the container that initContent fills, so these two calls cannot swap.
		initView();
		initContent();
	}

	private void initData() {
		if (imgUrls == null) {
			imgUrls = new ArrayList<String>();
		}
		// Checks the ten image slots in order and keeps the non-empty ones; for example, if only
		// img1, img3 and img7 are set, imgUrls and the gallery get three entries.
		checkAvilability(mChainShopModel.img1);
		checkAvilability(mChainShopModel.img2);
		checkAvilability(mChainShopModel.img3);
		checkAvilability(mChainShopModel.img4);
		checkAvilability(mChainShopModel.img5);
		checkAvilability(mChainShopModel.img6);
		checkAvilability(mChainShopModel.img7);
		checkAvilability(mChainShopModel.img8);
		checkAvilability(mChainShopModel.img9);
		checkAvilability(mChainShopModel.img10);
	}

	/**
	 * 检测图片 是否有效，将有效的添加到集合中
	 * 
	 * @param url
	 */
	private void checkAvilability(String url) {
		// A value of only spaces is rejected, but an accepted URL is stored untrimmed.
		if (url != null && url.trim().length() != 0) {
			imgUrls.add(url);
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(mChainShopModel.simple_name);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);

		scrollView = new ScrollView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The scroll view fills the area under the title bar include, so everything added below
		// scrolls as one.
		lp.addRule(RelativeLayout.BELOW, R.id.include1);
		layout.addView(scrollView, lp);

		container = new RelativeLayout(this);
		// 留出 底部距离
		container.setPadding(0, 0, 0, dm.convertDpToPx(15));
		scrollView.addView(container, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	private void initContent() {

		// Starts from an empty container, because the gallery, indicator and panel are all added
		// again at the end of this method.
		container.removeAllViews();

		// The gallery, its adapter and its listener are made only once and kept in fields; id 1
		// lets the indicator and the detail panel be positioned relative to the gallery.
		if (mGallery == null) {
			// init gallery
			mGallery = new UGallery(this);
			mGallery.setHorizontalFadingEdgeEnabled(false);
			mGallery.setSpacing(1);
			mGallery.setId(1);
			adapter = new GalleryAdapter(this);

			mGallery.setAdapter(adapter);

			/**
			 * 监听滑动 设置index
			 */
			mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Keeps the indicator dot in step with the swiped-to page; the listener reads
					// the indexView field, which is assigned further down this method.
					indexView.setCurrentIndex(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		galleryWidth = AppContext.getInstance().metrics.widthPixels;
		// The height keeps the 640:360 ratio at full screen width, e.g. 1080 px wide gives 1080 ×
		// 0.5625 = 607.5, truncated to 607 px.
		galleryHeight = (int) (galleryWidth * ((float) oHeight / oWidth));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(galleryWidth, galleryHeight);

		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		indexView = new GalleryIndexView(this);
		// One image or none needs no page dots; INVISIBLE hides the indicator but it still takes
		// up layout space.
		if (imgUrls.size() < 2) {
			indexView.setVisibility(View.INVISIBLE);
		} else {
			indexView.setVisibility(View.VISIBLE);
			indexView.setCount(imgUrls.size());
		}
		indexView.setPadding(0, 0, 0, (int) (10 * AppContext.getInstance().metrics.density));

		RelativeLayout.LayoutParams indexParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Bottom-aligned to the gallery and added after it, so the dots sit over the lower edge of
		// the images.
		indexParams.addRule(RelativeLayout.ALIGN_BOTTOM, mGallery.getId());

		indexParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// details
		RelativeLayout details = new RelativeLayout(this);
		// Contact.style picks the panel background; any value other than 0 or 1 leaves it with
		// none.
		if (Contact.style == 0) {
			details.setBackgroundResource(R.drawable.list_separator);
		} else if (Contact.style == 1) {
			details.setBackgroundResource(R.drawable.round_input);
		}
		LayoutParams detailsLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		details.setPadding(1, 1, 1, 1);
		detailsLayoutParam.leftMargin = detailsLayoutParam.rightMargin = dm.convertDpToPx(8);
		detailsLayoutParam.topMargin = detailsLayoutParam.bottomMargin = dm.convertDpToPx(15);
		detailsLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The panel sits below the gallery, with 8 dp side margins and 15 dp top and bottom
		// margins.
		detailsLayoutParam.addRule(RelativeLayout.BELOW, mGallery.getId());

		// view
		View descriptionView = getComDetailView(mChainShopModel.name, mChainShopModel.description);
		// The description takes id 0 + 32 = 32 and becomes the anchor that the address row is
		// placed below.
		descriptionView.setId(index++ + BASE_ID);
		LayoutParams lpParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lpParams.topMargin = 1;
		lpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		details.addView(descriptionView, lpParams);

		// address
		View addressView = getItemView("地址", mChainShopModel.address, R.drawable.ic_right_address);
		// setItemViewParams keeps numbering from the description: address gets 33 and phone 34,
		// which the click listener reads back as offsets 1 and 2.
		setItemViewParams(details, addressView);

		View telView = getItemView("电话", mChainShopModel.phone, R.drawable.ic_right_tel);
		setItemViewParams(details, telView);

		// The order of adding sets the drawing order, so the indicator, added after the gallery,
		// is drawn on top of it.
		this.container.addView(mGallery, lp);
		this.container.addView(indexView, indexParams);
		this.container.addView(details, detailsLayoutParam);
	}

	/**
	 * A null title or content leaves that text view as the layout defines it.
	 */
	private View getComDetailView(String title, String content) {
		if (inflater == null) {
			inflater = getLayoutInflater();
		}
		View descriptionView = inflater.inflate(R.layout.item_list_about_com_description, null);
		TextView tvTitle = (TextView) descriptionView.findViewById(R.id.title);
		TextView tvContent = (TextView) descriptionView.findViewById(R.id.content);

		if (title != null) {
			tvTitle.setText(title);
		}
		if (content != null) {
			tvContent.setText(content);
		}

		return descriptionView;
	}

	private TextView getContentView(View v) {
		return (TextView) v.findViewById(R.id.content);
	}

	/**
	 * 获取itemView
	 * 
	 */
	private View getItemView(String title, String content, int imageRes) {
		// The inflater is fetched on first use and shared with getComDetailView.
		if (inflater == null) {
			inflater = getLayoutInflater();
		}
		View itemView = inflater.inflate(R.layout.item_list_about_com, null);

		TextView tvTitle = (TextView) itemView.findViewById(R.id.title);
		TextView tvContent = (TextView) itemView.findViewById(R.id.content);
		ImageView rightImage = (ImageView) itemView.findViewById(R.id.img_right);

		if (title != null) {
			tvTitle.setText(title);
		}

		// img
		if (imageRes != 0) {
			// An imageRes of 0 keeps whatever image the layout already sets.
			rightImage.setImageResource(imageRes);
		}
		// content
		if (content != null && !content.equals("")) {
			// Only rows with text get the listener, so an empty address or phone opens neither the
			// map nor the dialer.
			tvContent.setText(content);
			itemView.setClickable(true);
			itemView.setOnClickListener(mOnClickListener);
		} else {
			itemView.setClickable(false);
		}
		return itemView;
	}

	/**
	 * 处理点击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back button and the info rows share this listener, and the rows are told apart
			// by their generated ids.
			int id = v.getId();
			if (id == R.id.btn_left) {
				finish();
			} else {
				TextView content = getContentView(v);
				String text = content.getText().toString();

				// Offset 1 is the address row (id 33) and offset 2 the phone row (id 34); the
				// description at offset 0 never gets this listener.
				switch (id - BASE_ID) {
				case 1: // 导航
					// Opens the map screen with the whole shop model; FLAG_ACTIVITY_CLEAR_TOP
					// reuses a map activity already in the task and finishes the activities above
					// it.
					Intent data = new Intent(BranchDetailActivity2.this, MyMapActivity.class).putExtra(
							"type", 1).putExtra("baseModel", mChainShopModel)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(data);
					break;
				case 2: // 拨打电话
					if (text != null) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Uri uri = Uri.parse("tel:" + text);
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					}
					break;
				}
			}
		}
	};

	private void setItemViewParams(RelativeLayout layout, View v) {
		// Takes the next id, then anchors the row below the view made just before it: after the
		// increment, index + BASE_ID - 2 is that earlier id, e.g. for address the id is 33, index
		// becomes 2, and BELOW is 2 + 32 - 2 = 32.
		v.setId(index++ + BASE_ID);
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = 1;
		lp.addRule(RelativeLayout.BELOW, index + BASE_ID - 2);
		layout.addView(v, lp);
	}

	/**
	 * Feeds the gallery from imgUrls and always reports at least one page, so a shop with no
	 * images still shows a picture.
	 */
	private class GalleryAdapter extends BaseAdapter {
		private Context context;
		ImageLoader loader;

		public GalleryAdapter(Context context) {
			this.context = context;
			String imagePre = PropertyManager.getInstance().getImagePre();
			loader = new ImageLoader(imagePre, Contact.getListImgSavePath());
		}

		@Override
		public int getCount() {
			// With no images the count is 1 and getItem returns an empty string for that single
			// page.
			return imgUrls.size() == 0 ? 1 : imgUrls.size();
		}

		@Override
		public String getItem(int position) {
			return imgUrls.size() == 0 ? "" : imgUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Reuses a recycled ImageView when the gallery offers one.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				convertView = imageView;
			} else {
				imageView = (ImageView) convertView;
			}

			// The adapter itself is passed along with the URL; when no bitmap comes back, a
			// bundled placeholder is shown instead.
			Bitmap bitmap = loader.loadImage(getItem(position), this);

			if (bitmap != null) {
				// A loaded bitmap goes through BitmapUtil.big with the gallery size computed in
				// initContent.
				bitmap = BitmapUtil.big(bitmap, galleryWidth, galleryHeight);
			} else {
				/** 没有图片时使用默认图片 */
				int widthRequest = AppContext.getInstance().metrics.widthPixels;
				// The placeholder is decoded at screen width, with a height computed from the
				// 640:360 reference size.
				int heightRequest = BitmapUtil.calculateViewHeight(oWidth, oHeight, widthRequest);
				bitmap = BitmapUtil.decodeSampledBitmapFromStream(getResources().openRawResource(
						R.raw.img_about_com), widthRequest, heightRequest);
			}
			imageView.setImageBitmap(bitmap);
			return convertView;
		}
	}

}
