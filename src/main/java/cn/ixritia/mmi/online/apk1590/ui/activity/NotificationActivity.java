/*
 * Lists stored notifications read from Database_Notification as rows stacked in a RelativeLayout;
 * each row's view id is BASE_ID plus its list index. When a notification has an image URL, its row
 * shows an icon. Tapping the icon downloads the image in an ImageLoadTask, which shows the
 * activity's progress dialog while it loads, and then opens NotificationImgDialog with the result.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.db.Database_Notification;
import cn.ixritia.mmi.online.apk1590.model.NotificationModel;
import cn.ixritia.mmi.online.framework.manager.DisplayManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class NotificationActivity extends BaseActivityFull {
	private RelativeLayout container;
	private List<NotificationModel> data;
	/**
	 * Row ids start at this value, so a row's list index is its id minus 32.
	 */
	private static final int BASE_ID = 32;
	private Button btnLeft;
	private View noContent;

	private View.OnClickListener itemImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Assumes the icon is a direct child of the row's root view and that this root is a
			// RelativeLayout; row id 35 gives position 3 in data.
			RelativeLayout item = (RelativeLayout) v.getParent();
			int position = item.getId() - BASE_ID;
			final NotificationModel model = data.get(position);
			// The download runs in the background; the dialog opens from onPostExecute, on the UI
			// thread, only after the image has loaded or failed.
			ImageLoadTask task = new ImageLoadTask() {
				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					// The dialog gets the bitmap only through this weak reference. If the download
					// failed, result is null and the dialog opens without an image.
					WeakReference<Bitmap> reference = new WeakReference<Bitmap>(result);
					new NotificationImgDialog(NotificationActivity.this, reference,
							model.imgUrl).show();
				}
			};
			task.execute(model.imgUrl);
		}
	};

	private class NotificationImgDialog extends Dialog {
		private ImageView close;
		private WeakReference<Bitmap> reference;
		private ImageView imgView;

		public NotificationImgDialog(Context context,
				WeakReference<Bitmap> reference, String imgUrl) {
			super(context, R.style.DialogTheme);
			this.reference = reference;
		}

		public void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.dialog_notification);
			imgView = (ImageView) findViewById(R.id.img_notification);

			close = (ImageView) findViewById(R.id.notification_close);
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
				}
			});
			// A bitmap that is null or already collected leaves the ImageView empty.
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				imgView.setImageBitmap(bitmap);
			}
			super.onCreate(savedInstanceState);
		}
	}

	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... param) {
			URL url;
			Bitmap bitmap = null;
			try {
				// The stored imgUrl is relative and is appended to the prefix from
				// PropertyManager.
				String newUrl = PropertyManager.getInstance().getImagePre()
						+ param[0];
				url = new URL(newUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();// 获取URL
				// Connecting may take up to 15 s and each read up to 10 s; a timeout is an
				// IOException, which leaves bitmap null.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();// 连接表示
				// Any status other than 200 returns null without reading the body.
				if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
					InputStream in = conn.getInputStream();// 获得图片的数据流
					bitmap = BitmapFactory.decodeStream(in);// 读出图片
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// AsyncTask has no dismiss, so this calls the enclosing activity's method, which pairs
			// with showProgressDialog in onPreExecute.
			dismiss();
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
	}

	private void initData() {
		Database_Notification db = new Database_Notification(
				NotificationActivity.this);
		data = db.getNotification();
	}

	private void initView() {
		// Clears old rows so the list can be rebuilt from data.
		container.removeAllViews();
		if (data.size() == 0) {
			noContent.setVisibility(View.VISIBLE);
		} else {
			noContent.setVisibility(View.INVISIBLE);

			LayoutInflater inflater = getLayoutInflater();
			for (int i = 0; i < data.size(); i++) {
				NotificationModel model = data.get(i);

				View item = inflater.inflate(R.layout.item_notification, null);
				// The row's id serves both as the anchor for the next row's BELOW rule and as the
				// position lookup in itemImageClickListener.
				item.setId(i + BASE_ID);

				RelativeLayout.LayoutParams lp = null;
				switch (i) {
				case 0:
					lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				default:
					lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = DisplayManager.getInstance(this)
							.convertDpToPx(8);
					// Each later row is placed 8 dp below the row whose id is one less.
					lp.addRule(RelativeLayout.BELOW, i + BASE_ID - 1);
				}

				((TextView) item.findViewById(R.id.date)).setText(model.time
						.subSequence(0, 10));
				((TextView) item.findViewById(R.id.msg)).setText(model.msg);
				// The date shown is model.time cut to its first ten characters, so time must be at
				// least that long or subSequence throws.
				ImageView hasMsg = (ImageView) item.findViewById(R.id.has_msg);
				// A URL that is null or only whitespace hides the icon and attaches no listener.
				if (model.imgUrl != null && model.imgUrl.trim().length() != 0) {
					hasMsg.setVisibility(View.VISIBLE);
					hasMsg.setOnClickListener(itemImageClickListener);
				} else {
					hasMsg.setVisibility(View.INVISIBLE);
				}

				container.addView(item, lp);
			}

			TextView bottomSpace = new TextView(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, DisplayManager
							.getInstance(this).convertDpToPx(20));
			// A 20 dp blank view below the last row (id data.size() + 31) leaves space at the end
			// of the scroll.
			lp.addRule(RelativeLayout.BELOW, data.size() + BASE_ID - 1);
			container.addView(bottomSpace, lp);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_scroll_view);
		((TextView) findViewById(R.id.title)).setText(R.string.title_notification);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.btn_right).setVisibility(View.GONE);

		// These views are looked up before initView, which uses them.
		container = (RelativeLayout) findViewById(R.id.container);
		noContent = findViewById(R.id.no_content);
		initData();
		initView();
	}
}
