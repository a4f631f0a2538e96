/*
 * Splash screen that waits 1.5 s once a network connection is found. It then starts an optional
 * auto-login and two configuration requests, and finally opens either a swipeable guide gallery or
 * MainActivity. The tab list comes from MainTask, which rewrites the local tab table, while system
 * settings arrive through systemResult. The main and system flags let whichever of the two
 * finishes last call startMain. Auto-login runs alongside and only updates the shared login flag,
 * so navigation never waits for it. A failure in either configuration step shows a single error
 * dialog that closes the activity.
 */
package cn.ixritia.mmi.online.apk1590.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.db.Database_Tab;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.model.SystemModel;
import cn.ixritia.mmi.online.apk1590.module.task.DefaultAddress;
import cn.ixritia.mmi.online.apk1590.module.task.SystemTask;
import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;
import cn.ixritia.mmi.online.framework.view.MyGallery;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Welcome extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	private ImageView welcome_bg;
	/**
	 * These become true when the tab request and the system configuration succeed. Each completion
	 * path checks the other flag, so startMain runs once both are done, in either order.
	 */
	private boolean main = false;
	private boolean system = false;
	/**
	 * Keeps the error dialog to one instance even when the network check and both requests all
	 * fail; it is never reset.
	 */
	private boolean isShowed = false;

	Integer[] guides;
	GuideAdapter adapter;
	MyGallery gallery;
	/**
	 * Set by onDown only when a touch starts while the last guide page is already selected, so a
	 * fling that merely scrolls onto the last page does not leave the guide; once set it stays
	 * true.
	 */
	boolean canFling = false;

	private GestureDetector mGestureDetector;

	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receives touches forwarded from the gallery in onTouch and calls back into the
		// OnGestureListener methods below.
		mGestureDetector = new GestureDetector(this);
		setContentView(R.layout.welcome_layout);
		welcome_bg = (ImageView) findViewById(R.id.weblcome_bg);
		gallery = (MyGallery) findViewById(R.id.guide_gallery);
		gallery.setVisibility(View.GONE);

		gallery.setUnselectedAlpha(100f);
		checkNetWork();
	}
	
	private void checkNetWork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so both a null
		// result and a network that is not yet connected lead to the error dialog and no request
		// is made.
		if (info == null || !info.isConnected())
			showErrorDialog();
		else {
			// 检测页面配置文件，并跳转
			new Handler().postDelayed(new Runnable() {

				// Runs on the main thread after 1500 ms, so the welcome background stays visible
				// at least that long before any request starts.
				@Override
				public void run() {
					// 登录
					tryAutoLogin();
					// 加载首页
					initMainPageData();
				}
			}, 1500);
		}
	}
	
	/**
	 * Downloads the tab configuration for the site ID passed as the first parameter and replaces
	 * the stored tabs with the downloaded list.
	 */
	class MainTask extends AsyncTask<String, String, Void> {

		/**
		 * Carries the outcome from the background thread to onPostExecute, whose own Void
		 * parameter is always null.
		 */
		private boolean result;

		@Override
		protected Void doInBackground(String... params) {
			String url = UrlHold.TAB_INIT_URL + "?site_id=" + params[0];
			// 开始请求
			String response;
			HttpProxy httpProxy = new HttpProxy();
			try {
				response = httpProxy.httpPostContent(url);
				// The response must be a JSON array; any other body throws and is handled the same
				// way as a network failure.
				JSONArray json = new JSONArray(response);

				// 先删除已有的Tab
				new Database_Tab(Welcome.this).deleteAllTab();
				// All tabs are deleted before any insert, so an exception part-way through leaves
				// only the rows inserted so far. Each element's index is passed to jsonToModel;
				// for example, the third array element gets 2.
				for (int i = 0; i < json.length(); i++) {
					PageModel model = PageModel.jsonToModel(json.getJSONObject(i), i);
					new Database_Tab(Welcome.this).insertTab(model);
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reads the field rather than the parameter, because the parameter is the null Void
			// returned by doInBackground.
			if (!this.result) {
				showErrorDialog();
			} else {
				main = true;
				if (system)
					startMain();
			}

		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * 初始化请求主页数据，需要初始化两次，一次获取方案,另一次获取底部tab配置
	 */
	private void initMainPageData() {
		// 请求底部Tab
		new MainTask().execute(Contact.CID);
		new SystemTask(this).execute();
	}

	private void tryAutoLogin() {
		SharedPreferences pref = this.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// With these defaults, a missing preference file or key skips login entirely, and a stored
		// name or password that is absent becomes an empty string.
		boolean autoLogin = pref.getBoolean("autoLogin", false);
		System.out.println(autoLogin);
		if (autoLogin) {
			new LoginTask(this).execute(pref.getString("name", ""),
					pref.getString("pwd", "")); // 登陆
		}
	}

	/**
	 * Posts the saved credentials as a form and, on success, stores the returned session in
	 * PropertyManager; only the boolean outcome reaches the UI thread.
	 */
	private class LoginTask extends AsyncTask<String, String, Boolean> {
		private Context context;

		public LoginTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean flag = false;
			try {
				HttpProxy httpProxy = new HttpProxy();
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("name", params[0]));
				form.add(new BasicNameValuePair("pwd", params[1]));
				String result = httpProxy
						.requestReturnContent(form, UrlHold.ROOT_URL
								+ "/user/login.view?site_id=" + Contact.CID);
				// A null body or one starting with "-1" counts as a failed login. Any other body
				// must be a JSON object with id, sessionid and nickname, or the resulting JSON
				// exception also yields false.
				if (result != null && !result.startsWith("-1")) {
					JSONObject obj = new JSONObject(result);
					long customerID = obj.getLong("id");
					String sessionId = obj.getString("sessionid");
					String nickName = obj.getString("nickname");
					PropertyManager.getInstance(context).storeSessionID(
							sessionId, nickName, customerID);
					// Runs on the background thread with the new session id, after that session
					// has been stored.
					new DefaultAddress().setDefault(sessionId);
					flag = true;
				} else {
					flag = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Sets the shared login flag either way, so a failed attempt clears any earlier
			// logged-in state.
			if (result) {
				AppContext.getInstance().setLogin(true);
			} else {
				AppContext.getInstance().setLogin(false);
			}
		}
	}

	/**
	 * Shows one guide image per entry of guides, each with a skip button that leaves the guide.
	 */
	class GuideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return guides.length;
		}

		@Override
		public Integer getItem(int position) {
			return guides[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			// Recycles row views: the two ImageViews are looked up once and cached in the tag, so
			// rebinding only swaps the bitmap and the listener.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.guide_gallery_item, null);
				viewHold = new ViewHold();
				viewHold.guide = (ImageView) convertView
						.findViewById(R.id.guide_img);
				viewHold.skip = (ImageView) convertView.findViewById(R.id.skip);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			Bitmap b = getBitmap(guides[position]);
			viewHold.guide.setBackgroundDrawable(new BitmapDrawable(b));

			// The listener is set again on every bind because a recycled view may have shown
			// another position.
			viewHold.skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PropertyManager.getInstance().saveGuideInit();
					Intent i = new Intent(Welcome.this, MainActivity.class);
					startActivity(i);
					finish();
				}
			});
			return convertView;
		}

		class ViewHold {
			ImageView guide;
			ImageView skip;
		}
	}

	/**
	 * Decoded guide bitmaps keyed by the resource ID as a string; SoftReference lets the garbage
	 * collector drop them under memory pressure.
	 */
	private Map<String, SoftReference<Bitmap>> mapCache;

	/**
	 * Returns the cached bitmap for a resource, or decodes and caches it.
	 */
	private Bitmap getBitmap(int res) {
		if (mapCache == null) {
			mapCache = new HashMap<String, SoftReference<Bitmap>>();
		}

		Bitmap bitmap = null;
		if (mapCache.containsKey(String.valueOf(res))) {
			bitmap = mapCache.get(String.valueOf(res)).get();
			// A key can exist with a cleared reference, so a null here triggers a fresh decode
			// that replaces the stale entry.
			if (bitmap == null) {
				bitmap = readBitmap(res);
				SoftReference<Bitmap> reference = new SoftReference<Bitmap>(
						bitmap);
				mapCache.put(String.valueOf(res), reference);
			}
		} else {
			bitmap = readBitmap(res);
			SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bitmap);
			mapCache.put(String.valueOf(res), reference);
		}
		return bitmap;
	}

	/**
	 * Switches from the splash image to the guide gallery. The guide can be left by the skip
	 * button, a tap on the last page or a left fling on the last page.
	 */
	private void setGallery() {
		Toast.makeText(this, "左右滑动跳过引导页!", Toast.LENGTH_SHORT).show();
		welcome_bg.setVisibility(View.GONE);
		gallery.setVisibility(View.VISIBLE);
		gallery.setOnTouchListener(this);
		adapter = new GuideAdapter();
		imageLoader = new ImageLoader("guide", null);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Only a tap on the final page exits; taps on earlier pages do nothing.
				if (position == guides.length - 1) {
					PropertyManager.getInstance().saveGuideInit();
					Intent i = new Intent(Welcome.this, MainActivity.class);
					startActivity(i);
					finish();
				}
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Records whether the gesture started on the last page, which onFling requires.
		if (gallery.getSelectedItemPosition() == guides.length - 1) {
			canFling = true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Exits when the finger moves left by more than 200 px on the last page; for example,
		// x=500 to x=250 gives 250 > 200. A rightward fling gives a negative difference and is
		// ignored.
		if (e1.getX() - e2.getX() > 200
				&& gallery.getSelectedItemPosition() == guides.length - 1
				&& canFling) {
			PropertyManager.getInstance().saveGuideInit();
			Intent i = new Intent(Welcome.this, MainActivity.class);
			startActivity(i);
			finish();
		}
		return false;
	}

	/**
	 * Decodes a raw resource stream with memory-saving options and closes the stream even if
	 * decoding throws.
	 */
	public Bitmap readBitmap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, halving the
		// memory of each guide image.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Purgeable, shareable input lets older Android versions discard the pixel data and decode
		// it again later.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the guide only when PropertyManager allows it and guideCount is positive; otherwise
	 * opens MainActivity and closes the splash.
	 */
	private void startMain() {
		if (PropertyManager.getInstance().canShowGuide()
				&& AppContext.getInstance().guideCount > 0) {
			guides = new Integer[AppContext.getInstance().guideCount];
			for (int i = 0; i < guides.length; i++) {
				// Looks drawables up by name; for example, guideCount 3 checks guidepage0,
				// guidepage1 and guidepage2. Positions whose lookup is not positive stay null.
				int r = ResourceUtil.getDrableResourceID(this, "guidepage" + i);
				if (r > 0) {
					guides[i] = r;
				}
			}
			setGallery();
		} else {
			Intent i = new Intent(Welcome.this, MainActivity.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Callback for the system configuration; a null model counts as failure and shows the error
	 * dialog.
	 */
	public void systemResult(SystemModel model) {
		if (model == null) {
			showErrorDialog();
		} else {
			system = true;
			// The configuration is saved before img_pre is checked, so it is stored even when the
			// activity then finishes because the image prefix is empty.
			PropertyManager.getInstance(this).saveSystemConfig(model);
			// 保存图片域名
			if (model.img_pre == null || "".equals(model.img_pre)) {
				// 解析失败,这里最好做个提示
				finish();
			} else {
				PropertyManager.getInstance(this).saveImagePre(model.img_pre);

			}
			// Moves on only if the tab task has already succeeded; otherwise MainTask's
			// onPostExecute calls startMain later.
			if (main)
				startMain();
		}
	}

	/**
	 * Shows the no_network message for every failure, including server and parsing errors;
	 * confirming finishes the activity.
	 */
	private void showErrorDialog() {
		if (!isShowed) {
			isShowed = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.hint));
			builder.setMessage(getString(R.string.no_network));
			builder.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Welcome.this.finish();
						}
					});
			builder.show();
		}

	}
}
