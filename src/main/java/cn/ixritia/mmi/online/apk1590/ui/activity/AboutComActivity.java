/*
 * Shows a company profile screen. onCreate inflates the base layout and builds an empty scrolling
 * container, while CompanyInfoTask posts to the server, parses the JSON reply into
 * mCompanyInfoModel and then, back on the main thread, fills data with the logo URLs and calls
 * initContent. initContent puts a 16:9 logo gallery with index dots at the top. Below it goes a
 * RelativeLayout of rows: the description, then weibo, web, address, telephone, mobile and email,
 * each only when its field is non-empty. The roundAngle map picks each row's background and
 * separators, ids chain the rows through the shared index counter, and each row's tag tells
 * mOnClickListener which intent to start.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.model.CompanyInfoModel;
import cn.ixritia.mmi.online.apk1590.ui.view.GalleryIndexView;
import cn.ixritia.mmi.online.apk1590.ui.view.UGallery;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.manager.DisplayManager;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;
import cn.ixritia.mmi.online.framework.util.BitmapUtil;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;
import cn.ixritia.mmi.online.framework.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 关于公司
 * </p>
 */
public class AboutComActivity extends BaseActivity {

	/**
	 * 动态设置View的Id用到的最小Id
	 */
	private final static int BASE_ID = 32;
	/**
	 * logo占位的宽高
	 */
	private final int oWidth = 640, oHeight = 360;
	/**
	 * 顶层容器
	 */
	private RelativeLayout layout;
	/**
	 * 可以滚动的容器
	 */
	private ScrollView scrollView;
	/**
	 * 相对布局容器
	 */
	private RelativeLayout container;
	/**
	 * logo
	 */
	private UGallery mGallery;
	/**
	 * logo索引
	 */
	private GalleryIndexView indexView;
	/**
	 * 详细信息ListView的布局
	 */
	RelativeLayout listLayout;

	/**
	 * 缓存图片的数据源
	 */
	private List<String> data;
	/**
	 * logo图片宽度
	 */
	private int galleryWidth;
	/**
	 * logo图片按比例返回高度
	 */
	private int galleryHeight;

	private Button btnLeft;
	private Button btnRight;
	/**
	 * Converts dp values to pixels for the margins and paddings built in code.
	 */
	private DisplayManager dm;
	/**
	 * Count of rows added to listLayout so far; the next row gets id BASE_ID + index, and
	 * addBreakLine and setItemViewParams derive the previous row's id from it.
	 */
	private int index = 0;
	private GalleryAdapter adapter;

	/**
	 * Written by CompanyInfoTask on its worker thread, then read on the main thread by
	 * initContent, the address click and initItemWithRoundAngle.
	 */
	private CompanyInfoModel mCompanyInfoModel;

	/**
	 * Supplies one ImageView per logo URL in data. When data is empty it still reports one item
	 * with an empty URL, so the gallery shows a placeholder image instead of nothing.
	 */
	private class GalleryAdapter extends BaseAdapter {
		private Context context;
		ImageLoader loader = null;

		public GalleryAdapter(Context context) {
			this.context = context;
			String imgPre = PropertyManager.getInstance().getImagePre();
			// Images are resolved against the configured image prefix and cached under the list
			// image save path; loadImage is also given this adapter.
			loader = new ImageLoader(imgPre, Contact.getListImgSavePath());

		}

		@Override
		public int getCount() {
			// An empty list still yields one slot for the placeholder: 0 URLs gives 1 item, 3 URLs
			// give 3.
			return data.size() == 0 ? 1 : data.size();
		}

		@Override
		public String getItem(int position) {
			// Matches getCount: the single slot of an empty list maps to "" instead of indexing
			// past the end.
			return data.size() == 0 ? "" : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			// Reuses the recycled view, which is always an ImageView because this method is the
			// only one that creates them.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				convertView = imageView;
			} else {
				imageView = (ImageView) convertView;
			}

			String url = getItem(position);

			// 加载图片
			Bitmap bmp = loader.loadImage(url, this);
			Bitmap result = null;
			if (bmp != null) {
				// galleryWidth and galleryHeight are set by initContent before the gallery is laid
				// out, so a loaded logo is stretched to the full gallery box.
				result = BitmapUtil.big(bmp, galleryWidth, galleryHeight);
			} else {
				// 占位（容错）
				int widthRequest = AppContext.getInstance().metrics.widthPixels;
				int heightRequest = BitmapUtil.calculateViewHeight(oWidth, oHeight, widthRequest);
				Resources resources = getResources();
				result = BitmapUtil.decodeSampledBitmapFromStream(resources.openRawResource(R.raw.img_about_com), widthRequest, heightRequest);
			}
			imageView.setImageBitmap(result);
			return convertView;
		}

	}

	/**
	 * Maps the six row keys to whether the model field is non-empty. Every bg-type method unboxes
	 * get() directly, so each key must be present with this exact spelling, "telphone" included;
	 * initItemWithRoundAngle guarantees that by always writing all six.
	 */
	private Map<String, Boolean> roundAngle;

	/**
	 * Adds a 1px separator below the row with id index + BASE_ID - 1, the last row added.
	 * setSelector calls it before the new row goes through setItemViewParams, so the separator
	 * lands in the 1px top margin the new row leaves below that same row.
	 */
	private void addBreakLine() {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.list_separator);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		p.addRule(RelativeLayout.BELOW, index + BASE_ID - 1);
		listLayout.addView(imageView, p);
	}

	/**
	 * Rows come in the fixed order description, weibo, web, address, telephone, mobile, email.
	 * Each row's type is 1 (middle background) when any later row exists and 0 (bottom-rounded)
	 * when it is the last one. Here the later rows are telephone, mobile and email.
	 */
	private int getAddressBgType() {
		boolean tel = roundAngle.get("telphone");
		boolean mobile = roundAngle.get("mobile");
		boolean mail = roundAngle.get("email");
		return (tel || mobile || mail) ? 1 : 0;
	}

	/**
	 * Builds the description row; a null title or text leaves the layout's own text in place.
	 */
	private View getComDetailView(String txt1, String txt2) {
		if (inflater == null) {
			inflater = getLayoutInflater();
		}
		View itemView = inflater.inflate(R.layout.item_list_about_com_description, null);

		TextView txtTitle = (TextView) itemView.findViewById(R.id.title);
		TextView content = (TextView) itemView.findViewById(R.id.content);
		if (txt1 != null) {
			txtTitle.setText(txt1);
		}
		if (txt2 != null) {
			content.setText(txt2);
		}

		return itemView;
	}

	/**
	 * Used by the click listener to read the text of the row that was tapped.
	 */
	private TextView getContentView(View view) {
		return (TextView) view.findViewById(R.id.content);
	}

	/**
	 * The description is always first: -1 gives it rounded top corners when other rows follow, and
	 * -2 rounds all corners when it stands alone.
	 */
	private int getDescBgType() {
		boolean weibo = roundAngle.get("weibo");
		boolean web = roundAngle.get("web");
		boolean ads = roundAngle.get("address");
		boolean tel = roundAngle.get("telphone");
		boolean mobile = roundAngle.get("mobile");
		boolean mail = roundAngle.get("email");
		return (weibo || web || ads || tel || mobile || mail) ? -1 : -2;
	}

	/**
	 * Created on first use by getComDetailView or getItemView and reused afterwards.
	 */
	private LayoutInflater inflater = null;

	/**
	 * Inflates a detail row with a title, content and right-hand icon; imgId 0 keeps the layout's
	 * icon. The row only gets mOnClickListener when its content is non-empty.
	 */
	private View getItemView(String txt1, String txt2, int imgId) {
		if (inflater == null) {
			inflater = getLayoutInflater();
		}
		View itemView = inflater.inflate(R.layout.item_list_about_com, null);
		TextView txtTitle = (TextView) itemView.findViewById(R.id.title);
		TextView content = (TextView) itemView.findViewById(R.id.content);
		ImageView imgRight = (ImageView) itemView.findViewById(R.id.img_right);
		if (txt1 != null) {
			txtTitle.setText(txt1);
		}
		if (imgId != 0) {
			imgRight.setImageResource(imgId);
		}
		if (txt2 != null && !txt2.equals("")) {
			content.setText(txt2);
			itemView.setClickable(true);
			itemView.setOnClickListener(mOnClickListener);
		} else {
			itemView.setClickable(false);
		}

		return itemView;
	}

	/**
	 * Only the email row can follow the mobile row.
	 */
	private int getMobileBgType() {
		boolean mail = roundAngle.get("email");
		return mail ? 1 : 0;
	}

	/**
	 * Mobile and email are the rows that can follow telephone.
	 */
	private int getTelBgType() {
		boolean mobile = roundAngle.get("mobile");
		boolean mail = roundAngle.get("email");
		return (mobile || mail) ? 1 : 0;
	}

	/**
	 * Address, telephone, mobile and email can follow the web row.
	 */
	private int getWebBgType() {
		boolean ads = roundAngle.get("address");
		boolean tel = roundAngle.get("telphone");
		boolean mobile = roundAngle.get("mobile");
		boolean mail = roundAngle.get("email");
		return (ads || tel || mobile || mail) ? 1 : 0;
	}

	/**
	 * Any of the five other detail rows can follow weibo.
	 */
	private int getWeiboBgType() {
		boolean web = roundAngle.get("web");
		boolean ads = roundAngle.get("address");
		boolean tel = roundAngle.get("telphone");
		boolean mobile = roundAngle.get("mobile");
		boolean mail = roundAngle.get("email");
		boolean flag = (web || ads || tel || mobile || mail);
		return flag ? 1 : 0;
	}

	/**
	 * <p>
	 * 初始化内容视图
	 * </p>
	 */
	private void initContent() {
		// Clears earlier content so the reused mGallery can be added again, since Android rejects
		// adding a view that already has a parent.
		container.removeAllViews();

		// 初始化logo
		if (mGallery == null) {
			mGallery = new UGallery(this);
			mGallery.setHorizontalFadingEdgeEnabled(false);
			mGallery.setSpacing(1);
			// Fixed id so the index dots and the detail list can anchor to the gallery with
			// ALIGN_BOTTOM and BELOW.
			mGallery.setId(1);
			mGallery.setUnselectedAlpha(100);
			adapter = new GalleryAdapter(this);
			mGallery.setAdapter(adapter);
			mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					indexView.setCurrentIndex(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
		int width = AppContext.getInstance().metrics.widthPixels;
		galleryWidth = width;
		// 0.5625 is 9/16, the same ratio as 640 by 360; a 720px wide screen gives a 405px high
		// gallery.
		galleryHeight = (int) (0.5625f * width);
		RelativeLayout.LayoutParams pGallery = new RelativeLayout.LayoutParams(galleryWidth, galleryHeight);
		pGallery.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pGallery.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// indexView
		indexView = new GalleryIndexView(this);
		// 根据数据个数设置index显示个数, 当前只有一张的时候屏蔽index.
		if (data.size() < 2) {
			indexView.setVisibility(View.INVISIBLE);
		} else {
			indexView.setVisibility(View.VISIBLE);
			indexView.setCount(data.size());
		}

		// 10dp of bottom padding converted by screen density, for example 20px at density 2, keeps
		// the dots off the gallery's lower edge.
		indexView.setPadding(0, 0, 0, (int) (10 * AppContext.getInstance().metrics.density));
		RelativeLayout.LayoutParams pIndex = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Aligning to the gallery's bottom makes the dots overlay the lower part of the images.
		pIndex.addRule(RelativeLayout.ALIGN_BOTTOM, mGallery.getId());
		pIndex.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// 详细信息
		listLayout = new RelativeLayout(this);

		// Style 0 shows the separator drawable through 1px padding as a border, style 1 uses a
		// rounded frame, and any other style sets no background.
		if (Contact.style == 0) {
			listLayout.setBackgroundResource(R.drawable.list_separator);
			listLayout.setPadding(1, 1, 1, 1);
		} else if (Contact.style == 1) {
			listLayout.setBackgroundResource(R.drawable.round_input);
			listLayout.setPadding(1, 1, 1, 1);
		}
		RelativeLayout.LayoutParams pList = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pList.leftMargin = pList.rightMargin = dm.convertDpToPx(8);// 左右边距8dp
		pList.topMargin = pList.bottomMargin = dm.convertDpToPx(15);// 上下边距15dp
		// The list is pinned both below the gallery and to the container bottom, with margins of
		// 8dp at the sides and 15dp above and below.
		pList.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pList.addRule(RelativeLayout.BELOW, mGallery.getId());

		// 防止数据发生变化时，无法恢复到默认状态
		initItemWithRoundAngle();

		View description = getComDetailView(mCompanyInfoModel.company_name, mCompanyInfoModel.description);
		// On the first build index is 0, so the description takes id 32 and index becomes 1; every
		// later row then chains below it.
		description.setId(index++ + BASE_ID);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		param.topMargin = 1;
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int descBgType = getDescBgType();
		// The description's type is -1 or -2, so setSelector adds no separator above it.
		setSelector(description, descBgType);
		listLayout.addView(description, param);

		if (roundAngle.get("weibo")) {
			View view = getItemView("官方微博", mCompanyInfoModel.weiboUrl, R.drawable.ic_right_weibo);
			// This id is replaced in setItemViewParams by BASE_ID + index and kept as the row's
			// tag, which the click listener switches on, so a row's action does not depend on how
			// many rows were added before it.
			view.setId(33);
			// Each row has setSelector called before setItemViewParams, so a separator from
			// addBreakLine is anchored to the previous row before index advances.
			int bgType = getWeiboBgType();
			setSelector(view, bgType);
			setItemViewParams(listLayout, view);
		}

		if (roundAngle.get("web")) {
			View view = getItemView("网站地址", mCompanyInfoModel.weburl, R.drawable.ic_right_web);
			int bgType = getWebBgType();
			setSelector(view, bgType);
			view.setId(34);
			setItemViewParams(listLayout, view);
		}

		if (roundAngle.get("address")) {
			View view = getItemView("公司地址", mCompanyInfoModel.company_address, R.drawable.ic_right_address);
			view.setId(35);
			int bgType = getAddressBgType();
			setSelector(view, bgType);
			setItemViewParams(listLayout, view);
		}

		if (roundAngle.get("telphone")) {
			View view = getItemView("联系电话", mCompanyInfoModel.telphone, R.drawable.ic_right_tel);
			view.setId(36);
			int bgType = getTelBgType();
			setSelector(view, bgType);
			setItemViewParams(listLayout, view);
		}

		if (roundAngle.get("mobile")) {
			View view = getItemView("手机号码", mCompanyInfoModel.mobile, R.drawable.ic_right_mobile);
			view.setId(37);
			int bgType = getMobileBgType();
			setSelector(view, bgType);
			setItemViewParams(listLayout, view);
		}

		// Email is always the last row, so it always takes type 0, bottom-rounded with a separator
		// above it.
		if (roundAngle.get("email")) {
			View view = getItemView("电子邮件", mCompanyInfoModel.email, R.drawable.ic_right_email);
			view.setId(38);
			setSelector(view, 0);
			setItemViewParams(listLayout, view);
		}

		// All three children are added only after listLayout is fully built, so the rules that
		// refer to the gallery id resolve within this one container.
		container.addView(mGallery, pGallery);
		container.addView(indexView, pIndex);
		container.addView(listLayout, pList);
	}

	/**
	 * Rewrites all six keys from the current model, so stale flags from a previous model cannot
	 * carry over and every later get() finds a value.
	 */
	private void initItemWithRoundAngle() {
		if (roundAngle != null) {
			roundAngle.clear();
		} else {
			roundAngle = new HashMap<String, Boolean>();
		}
		// 网址
		if (StringUtil.notNullAndEmpty(mCompanyInfoModel.weburl)) {
			roundAngle.put("web", true);
		} else {
			roundAngle.put("web", false);
		}
		// 地址
		if (StringUtil.notNullAndEmpty(mCompanyInfoModel.company_address)) {
			roundAngle.put("address", true);
		} else {
			roundAngle.put("address", false);
		}
		// 电话
		if (StringUtil.notNullAndEmpty(mCompanyInfoModel.telphone)) {
			roundAngle.put("telphone", true);
		} else {
			roundAngle.put("telphone", false);
		}
		// 手机
		if (StringUtil.notNullAndEmpty(mCompanyInfoModel.mobile)) {
			roundAngle.put("mobile", true);
		} else {
			roundAngle.put("mobile", false);
		}
		// 邮件
		if (StringUtil.notNullAndEmpty(mCompanyInfoModel.email)) {
			roundAngle.put("email", true);
		} else {
			roundAngle.put("email", false);
		}
		// 微博
		if (StringUtil.notNullAndEmpty(mCompanyInfoModel.weiboUrl)) {
			roundAngle.put("weibo", true);
		} else {
			roundAngle.put("weibo", false);
		}
	}

	/**
	 * 初始化业务方法
	 */
	private void initView() {
		((TextView) findViewById(R.id.title)).setText(model.name);
		btnLeft = (Button) findViewById(R.id.btn_left);
		// showBackBtn comes from BaseActivity; 0 shows the back button and routes it through
		// mOnClickListener's btn_left branch.
		if (showBackBtn == 0) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(mOnClickListener);
		} else {
			btnLeft.setVisibility(View.GONE);
		}

		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		// 点击监听
		btnRight.setBackgroundResource(R.drawable.start_sdk_up);
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext.getInstance().startCs();
			}
		});
		findViewById(R.id.right_btn_split_line).setVisibility(View.VISIBLE);

		// 定义ScrollView
		scrollView = new ScrollView(this);
		RelativeLayout.LayoutParams pScrollView = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The scroll area sits below the header included in the inflated layout and fills the rest
		// of the screen.
		pScrollView.addRule(RelativeLayout.BELOW, R.id.include1);
		layout.addView(scrollView, pScrollView);

		// An empty holder that initContent fills later. It exists before the task's result arrives
		// because onPostExecute runs on the main thread only after onCreate has returned.
		container = new RelativeLayout(this);
		container.setPadding(0, 0, 0, dm.convertDpToPx(15));
		RelativeLayout.LayoutParams pContainer = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView.addView(container, pContainer);
	}

	/**
	 * Does the network request and JSON parse off the main thread; the UI is built in
	 * onPostExecute only when doInBackground returns true.
	 */
	private class CompanyInfoTask extends AsyncTask<String, Void, Boolean> {
		private Context context;

		public CompanyInfoTask(Context context) {
			this.context = context;
		}

		private void addToList(String url) {
			// Blank or whitespace-only logo entries are skipped, so they never become gallery
			// slots.
			if (url.trim().length() != 0) {
				data.add(url);
			}
		}

		/**
		 * Logo
		 */
		private void initLogoData() {
			if (mCompanyInfoModel != null && mCompanyInfoModel.logos != null) {
				String[] logos = mCompanyInfoModel.logos;
				for (String logo : logos) {
					addToList(logo);
				}
			}
		}

		@Override
		public Boolean doInBackground(String... param) {
			// param[0] is the path and query given by onCreate, appended to the root URL.
			String url = UrlHold.ROOT_URL + param[0];
			try {
				HttpProxy httpProxy = new HttpProxy();
				String mainContent = httpProxy.httpPostContent(url);
				JSONObject md = new JSONObject(mainContent);
				// true is returned only when both the POST and the parse succeed; every caught
				// exception falls through to false.
				mCompanyInfoModel = CompanyInfoModel.jsonToModel(md);
				return true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Only I/O failures trigger the no-data toast, through publishProgress so it is
				// shown on the main thread; protocol and JSON errors fail silently.
				publishProgress();
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Closes the dialog opened in onPreExecute; on failure nothing is built and the scroll
			// area stays empty.
			dismiss();
			if (result) {
				// 准备数据
				initLogoData();
				// 展示内容
				initContent();
			}
		}

		@Override
		public void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT).show();
			super.onProgressUpdate(values);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// data must exist before the task can add logos to it and before the adapter reads it.
		data = new ArrayList<String>();

		// 异步线程启动
		new CompanyInfoTask(this).execute("/site/info.view?site_id=" + Contact.CID);

		dm = DisplayManager.getInstance(this);
		layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_about_com, null);
		setContentView(layout);
		// 初始化版面
		initView();
	}

	/**
	 * Shared by the back button and every clickable detail row. Rows are told apart by the tag
	 * setItemViewParams stores, not by their current id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_left) {
				closeSoftKeyboard();
				// Goes back inside the hosting tab chosen by TAB_INDEX instead of finishing this
				// activity.
				AppContext.getInstance().getTab(TAB_INDEX).backProgress();

			} else {
				TextView tTextView = getContentView(v);
				String s = tTextView.getText().toString();
				Uri p = null;
				Intent intent = null;
				switch ((Integer) v.getTag()) {
				// These case values are the ids that initContent gives each kind of row, kept as
				// the row's tag by setItemViewParams: 33 weibo, 34 web, 35 address, 36 telephone,
				// 37 mobile, 38 email.
				case 33:
				case 34:
					if (s != null) {
						if (s.startsWith("http://") || s.startsWith("https://")) {
							p = Uri.parse(s);
						} else {
							p = Uri.parse("http://" + s);
						}
						intent = new Intent(Intent.ACTION_VIEW, p);
						startActivity(intent);
					}
					break;
				case 35:
					// Opens the map screen with the whole company model; CLEAR_TOP reuses an
					// existing map activity in the task rather than stacking another.
					intent = new Intent(AboutComActivity.this, MyMapActivity.class)
							.putExtra("tab_index", TAB_INDEX)
							.putExtra("type", 0)
							.putExtra("baseModel", mCompanyInfoModel)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case 36:
				case 37:
					if (s != null) {
						// ACTION_DIAL only opens the dialer with the number filled in; no call is
						// placed.
						p = Uri.parse("tel:" + s);
						intent = new Intent(Intent.ACTION_DIAL, p);
						startActivity(intent);
					}
					break;
				case 38:
					if (s != null) {
						// The message/rfc822 type limits the chooser to mail apps, and the row's
						// text is passed as the recipient.
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("message/rfc822");
						// 设置邮件默认地址
						intent.putExtra(Intent.EXTRA_EMAIL, new String[] { s });
						// 调用系统的邮件系统
						startActivity(Intent.createChooser(intent, "请选择邮件客户端..."));
					}
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * 根据index设置ListView子项的属性
	 */
	private void setItemViewParams(RelativeLayout listLayout, View view) {
		// Each row's final id is BASE_ID + index, and it is placed below the row added just before
		// it. Because index is incremented first, index + BASE_ID - 2 is the previous row's id.
		// For example, the description takes id 32 and index becomes 1. The next row then takes id
		// 33, index becomes 2, and it sits below 2 + 32 - 2 = 32. The id the row came with is kept
		// as its tag for the click listener.
		if (view != null) {
			view.setTag(view.getId());
			view.setId(index++ + BASE_ID);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// The 1px top margin leaves the gap that addBreakLine's separator, anchored below the
			// same previous row, fills.
			params.topMargin = 1;
			params.addRule(RelativeLayout.BELOW, index + BASE_ID - 2);
			listLayout.addView(view, params);
		}
	}

	/**
	 * <p>
	 * 设置圆角状态
	 * </p>
	 * 
	 * @param view
	 * @param bgType
	 */
	private void setSelector(View view, final int bgType) {
		// Backgrounds and separators change only in style 1. Types -1 and -2 need no separator
		// because only the description row uses them, and 0 and 1 get a separator above the row.
		// Drawables are looked up by resource name.
		if (Contact.style == 1) {
			if (bgType == -1) {
				// 第一个圆角
				int id = ResourceUtil.getDrableResourceID(this, "about_item_top_round");
				view.setBackgroundDrawable(getResources().getDrawable(id));
			} else if (bgType == -2) {
				// 所有圆角
				int id = ResourceUtil.getDrableResourceID(this, "about_item_all_white_round");
				view.setBackgroundDrawable(getResources().getDrawable(id));
			} else if (bgType == 0) {
				// 最后一个圆角
				int id = ResourceUtil.getDrableResourceID(this, "about_item_bottom_round");
				addBreakLine();// 增加分割线
				view.setBackgroundDrawable(getResources().getDrawable(id));
			} else {
				int id = ResourceUtil.getDrableResourceID(this, "about_item_center");
				addBreakLine();// 增加分割线
				view.setBackgroundDrawable(getResources().getDrawable(id));
			}
		}
	}
}
