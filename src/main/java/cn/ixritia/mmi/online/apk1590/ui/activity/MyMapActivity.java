/*
 * Shows one place on a Baidu map. The place is either a company or a chain shop, passed in the
 * launching intent. onCreate reads the model first, then builds the views, and initMap sets the
 * title and the map centre from that model. MyOverlay then draws a balloon marker at that point on
 * every map draw, and above it a box holding the wrapped name and address. The activity's pause,
 * resume and destroy hooks stop, restart and release the BMapManager created in initMap.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.model.ChainShopModel;
import cn.ixritia.mmi.online.apk1590.model.CompanyInfoModel;
import cn.ixritia.mmi.online.framework.manager.DisplayManager;
import cn.ixritia.mmi.online.framework.util.BitmapUtil;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.util.Arrays;

/**
 * 类说明：自定义地图界面
 */
public class MyMapActivity extends MapActivity {

	/**
	 * Passed to BMapManager.init in initMap.
	 */
	private static final String MAP_KEY = "YOUR_BAIDU_MAP_KEY";
	private BMapManager mBMapMan;

	/**
	 * Set in initMap from the model's coordinates; both the map centre and the overlay's anchor
	 * point read it.
	 */
	private GeoPoint geoPoint;

	/**
	 * handleIntent sets at most one of these two models. Every later branch checks the company
	 * model first and the chain shop second.
	 */
	private CompanyInfoModel mCompanyInfoModel;
	private ChainShopModel mChainShopModel;

	private TextView title;
	private Button btnLeft;

	/**
	 * Intent type 0 means the parcelable under "baseModel" is read as a company and 1 as a chain
	 * shop; any other value, including a missing extra (-1), leaves both models null. Must run
	 * before initView, because initMap reads the models.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", -1);
		switch (type) {
		case 0:
			mCompanyInfoModel = intent.getParcelableExtra("baseModel");
			break;
		case 1:
			mChainShopModel = intent.getParcelableExtra("baseModel");
			break;
		}
	}

	/**
	 * Called from initView after title has been looked up, because it sets the title text. Degrees
	 * are scaled by 1E6 and truncated to int microdegrees, e.g. a lat of 31.2304 becomes 31230400.
	 */
	private void initMap() {
		mBMapMan = new BMapManager(this);
		mBMapMan.init(MAP_KEY, null);
		super.initMapActivity(mBMapMan);

		MapView mapView = (MapView) findViewById(R.id.bmapsView);// 获取地图控件引用
		mapView.setBuiltInZoomControls(true);// 设置支持缩放
		MapController mMapController = mapView.getController();
		if (mCompanyInfoModel != null) {
			title.setText(R.string.title_com_location);
			geoPoint = new GeoPoint((int) (mCompanyInfoModel.lat * 1E6),
					(int) (mCompanyInfoModel.lng * 1E6));
		} else if (mChainShopModel != null) {
			title.setText(mChainShopModel.simple_name);
			geoPoint = new GeoPoint((int) (mChainShopModel.lat * 1E6),
					(int) (mChainShopModel.lng * 1E6));
		}

		// The overlay reads geoPoint when it draws, so it follows the centre chosen here; zoom
		// level 16 is fixed.
		mapView.getOverlays().add(new MyOverlay());
		mMapController.setCenter(geoPoint);
		mMapController.setZoom(16);
		mapView.invalidate();
	}

	public class MyOverlay extends Overlay {
		DisplayMetrics metrics;
		Paint paint;
		float density;
		TextPaint textPaint;
		TextPaint addressTextPaint;

		/**
		 * Display metrics are cached on the AppContext singleton the first time any overlay needs
		 * them, and later instances reuse that shared object.
		 */
		public MyOverlay() {
			paint = new Paint();
			paint.setAntiAlias(true);
			if (AppContext.getInstance().metrics == null) {
				AppContext.getInstance().metrics = DisplayManager.getInstance(
						MyMapActivity.this).getMetrics();
			}
			metrics = AppContext.getInstance().metrics;
			density = metrics.density;
			textPaint = new TextPaint();
			addressTextPaint = new TextPaint();
		}

		/**
		 * Breaks content into pieces whose measured width is at most width, cutting between
		 * characters with no regard for words. Each piece holds at least one character, so there
		 * are at most as many pieces as characters; the array returned holds the pieces only.
		 */
		private String[] autoSplit(String content, Paint p, float width) {
			float textWidth = p.measureText(content);
			int length = content.length();
			int start = 0;
			int count = 0;
			if (textWidth <= width) {
				return new String[] { content };
			} else {
				String[] split = new String[length];

				// measureText(content, start, i) measures characters start..i-1. With every
				// character 10 px wide, width 25 and "abcde": at i=3 the width is 30, so "ab" is
				// stored and start=2; at i=5 "cd" is stored and start=4; the last step stores "e",
				// giving 3 pieces.
				for (int i = 1; i <= length; i++) {
					float pieceWidth = p.measureText(content, start, i);

					// Once the piece from start to i is too wide, it is stored without character
					// i-1, which starts the next piece, so each stored piece fits in width; only a
					// single character wider than width makes a piece of its own.
					if (pieceWidth > width && i - 1 > start) {
						split[count] = (String) content.subSequence(start, i - 1);
						start = i - 1;
						count++;
					}

					// The last iteration stores whatever remains.
					if (i == length) {
						split[count] = (String) content.subSequence(start, i);
					}
				}
				// count is the index of the last stored piece, so count + 1 trims the unused null
				// slots.
				return Arrays.copyOf(split, count + 1);
			}
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Sizes are in dp scaled by density; at density 2 the balloon is 56 px wide and 80 px
			// tall.
			final int BALLOON_HEIGHT = (int) (40 * density);
			final int BALLOON_WIDTH = (int) (28 * density);

			// The geo point is projected to screen pixels on every draw, so the balloon and box
			// move with panning and zooming.
			Point point = mapView.getProjection().toPixels(geoPoint, null);
			drawLocationPoint(canvas, point, BALLOON_WIDTH, BALLOON_HEIGHT);

			int padding_left = (int) (22 * density);
			int padding_top = (int) (18 * density);
			int information_height = (int) (60 * density);
			// Box content width = min(75% of screen width - 2*padding_left, max(address width,
			// name width + name_padding)). At density 2 on a 720 px screen: the cap is 540-88=452;
			// a name of 300 px gives 342; an address of 500 px gives 500; so 452 is used and the
			// box is 540 wide.
			int max_address_width = (int) (metrics.widthPixels * 0.75
					- padding_left * 2);
			int name_padding = (int) (21 * density);
			// 注意：这里的padding为有效内容到边距的距离
			textPaint.setAntiAlias(true);
			textPaint.setTextSize((int) (18 * density));
			textPaint.setColor(getResources().getColor(R.color.text_vote_dark));

			int name_text_len = 0;
			if (mCompanyInfoModel != null) {
				name_text_len = (int) textPaint
						.measureText(mCompanyInfoModel.company_name);
			} else if (mChainShopModel != null) {
				name_text_len = (int) textPaint.measureText(mChainShopModel.name);
			}

			int address_text_size = (int) (14 * density);
			addressTextPaint.setAntiAlias(true);
			addressTextPaint.setTextSize(address_text_size);
			addressTextPaint.setColor(getResources().getColor(
					R.color.text_vote_light));
			int address_text_len = 0;
			if (mCompanyInfoModel != null) {
				address_text_len = (int) addressTextPaint
						.measureText(mCompanyInfoModel.company_address);
			} else if (mChainShopModel != null) {
				address_text_len = (int) addressTextPaint
						.measureText(mChainShopModel.address);
			}

			// 计算背景图的宽度
			int contentWidth = Math
					.min(max_address_width,
							Math.max(address_text_len, name_text_len
									+ name_padding));
			int bgTotalWidth = 2 * padding_left + contentWidth;
			// Centres the box horizontally on the anchor point.
			int bgBeginX = point.x - bgTotalWidth / 2;
			int addressHeight = 0;
			int nameHeight = 0;
			// 计算文字所需高度
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float normal_height = fontMetrics.descent - fontMetrics.ascent;
			// The name wraps at contentWidth - name_padding; the address wraps at the full
			// contentWidth.
			if (mCompanyInfoModel != null) {
				String[] company_name_array = autoSplit(
						mCompanyInfoModel.company_name, textPaint,
						contentWidth - name_padding);
				// The block height for n lines is n line heights, where a line height is descent -
				// ascent + leading, minus one leading because there is no gap after the last line.
				float real_name_textsize = normal_height + fontMetrics.leading;
				nameHeight = (int) (company_name_array.length
						* real_name_textsize - fontMetrics.leading);
			} else if (mChainShopModel != null) {
				String[] company_name_array = autoSplit(mChainShopModel.name,
						textPaint, contentWidth - name_padding);
				float real_name_textsize = normal_height + fontMetrics.leading;
				nameHeight = (int) (company_name_array.length
						* real_name_textsize - fontMetrics.leading);
			}
			Paint.FontMetrics addressFontMetrics = addressTextPaint.getFontMetrics();
			float address_normal_height = addressFontMetrics.descent - addressFontMetrics.ascent;
			if (mCompanyInfoModel != null) {
				String[] company_address_array = autoSplit(
						mCompanyInfoModel.company_address, addressTextPaint,
						contentWidth);
				float real_address_textsize = address_normal_height
						+ addressFontMetrics.leading;
				addressHeight = (int) (company_address_array.length
						* real_address_textsize - addressFontMetrics.leading);
			} else if (mChainShopModel != null) {
				String[] company_address_array = autoSplit(
						mChainShopModel.address, addressTextPaint,
						contentWidth);
				float real_address_textsize = address_normal_height
						+ addressFontMetrics.leading;
				addressHeight = (int) (company_address_array.length
						* real_address_textsize - addressFontMetrics.leading);
			}

			// 画背景图
			int realInfoHeight = nameHeight
					+ (information_height + padding_top) + addressHeight;
			// The box's bottom edge lands on the top of the balloon, which ends at point.y.
			int infoTop = point.y - BALLOON_HEIGHT - realInfoHeight;
			drawInfoBox(canvas, bgTotalWidth, realInfoHeight, bgBeginX, infoTop);
			// drawText takes a baseline y, so the first name line's baseline sits padding_top plus
			// one full line height below the box top.
			float textStartY = infoTop + padding_top + normal_height;
			float textStartX = bgBeginX + padding_left;
			// 画文字
			if (mCompanyInfoModel != null) {
				// Splits with the same arguments as the height pass above, so the drawn line count
				// matches the box height.
				String[] company_name_array = autoSplit(
						mCompanyInfoModel.company_name, textPaint,
						contentWidth - name_padding);
				for (int j = 0; j < company_name_array.length; j++) {
					canvas.drawText(company_name_array[j], textStartX,
							textStartY, textPaint);
					textStartY = textStartY + fontMetrics.leading
							+ normal_height;
				}
			} else if (mChainShopModel != null) {
				String[] company_name_array = autoSplit(mChainShopModel.name,
						textPaint, contentWidth - name_padding);
				for (int j = 0; j < company_name_array.length; j++) {
					canvas.drawText(company_name_array[j], textStartX,
							textStartY, textPaint);
					textStartY = textStartY + fontMetrics.leading
							+ normal_height;
				}
			}
			// Address lines continue from the y where the name lines stopped, stepping by the
			// address font's line height.
			if (mCompanyInfoModel != null) {
				String[] company_address_array = autoSplit(
						mCompanyInfoModel.company_address, addressTextPaint,
						contentWidth);
				for (int k = 0; k < company_address_array.length; k++) {
					canvas.drawText(company_address_array[k], textStartX,
							textStartY, addressTextPaint);
					textStartY += addressFontMetrics.leading + address_normal_height;
				}
			} else if (mChainShopModel != null) {
				String[] company_address_array = autoSplit(
						mChainShopModel.address, addressTextPaint, contentWidth);
				for (int k = 0; k < company_address_array.length; k++) {
					canvas.drawText(company_address_array[k], textStartX,
							textStartY, addressTextPaint);
					textStartY += addressFontMetrics.leading + address_normal_height;
				}
			}
		}

		/**
		 * 画气球中的信息框
		 * 
		 * @param canvas
		 */
		private void drawInfoBox(Canvas canvas, int width, int height,
				int beginX, int beginY) {
			// Decodes the raw background on every call and passes it to BitmapUtil.big with the
			// box size; the result is drawn with its top-left corner at beginX, beginY.
			canvas.drawBitmap(BitmapUtil.big(
					BitmapFactory.decodeStream(getResources()
							.openRawResource(R.raw.bg_location_info)), width,
					height), beginX, beginY, paint);
		}

		/**
		 * 绘制底部气球
		 * 
		 * @param canvas
		 */
		private void drawLocationPoint(Canvas canvas, Point point, int width,
				int height) {
			// Drawn horizontally centred on the point with its bottom edge at point.y, so the
			// balloon's tip marks the location.
			canvas.drawBitmap(BitmapUtil.big(
					BitmapFactory.decodeStream(getResources()
							.openRawResource(R.raw.overlay_location)), width,
					height), point.x - width / 2, point.y - height, paint);
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return super.onTap(point, mapView);
		}
	}

	/**
	 * No route is displayed on this map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the intent before the layout and views are set up, because initView calls initMap,
		// which needs the model.
		handleIntent();
		setContentView(R.layout.layout_map);
		initView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Releases the manager created in initMap and drops the models.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		mCompanyInfoModel = null;
		mChainShopModel = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Map updates are stopped while the activity is paused; onResume starts them again.
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		btnLeft = (Button) findViewById(R.id.btn_left);
		// INVISIBLE rather than GONE, so the button still takes its space in the title bar.
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		initMap();
	}

	private void setListener() {
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
