/* Chat SDK class missing from the tree, written from its callers (stubs/java): the floating chat button over
 * other apps, with the count of unread messages; a tap opens the chat. */
package com.weldazo.cssdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weldazo.chat.ChatManager;
import com.weldazo.cssdk.main.CSService;
import com.weldazo.cssdk.main.IUnReadMessageListener;
import com.weldazo.sdk.qplus.api.R;

public class CSEnterButton implements IUnReadMessageListener {

	private static CSEnterButton instance;

	private final Context context;
	private final FrameLayout view;
	private final TextView badge;
	private boolean shown;

	public static synchronized CSEnterButton getInstance(Context context) {
		if (instance == null)
			instance = new CSEnterButton(context.getApplicationContext());
		return instance;
	}

	private CSEnterButton(final Context context) {
		this.context = context;
		view = new FrameLayout(context);
		ImageButton button = new ImageButton(context);
		button.setBackgroundResource(R.drawable.btn_enter_selector);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.startService(new Intent(context, CSService.class).setAction(CSService.ACTION_START));
			}
		});
		view.addView(button);
		badge = new TextView(context);
		badge.setBackgroundResource(R.drawable.bg_unread_num);
		badge.setGravity(Gravity.CENTER);
		badge.setVisibility(View.GONE);
		view.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void showQPlusButton() {
		if (shown)
			return;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
		shown = true;
		ChatManager.getInstance().addUnreadListener(this);
	}

	public void hideQPlusButton() {
		if (!shown)
			return;
		ChatManager.getInstance().removeUnreadListener(this);
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
		shown = false;
	}

	@Override
	public void onUnReadMessageChanged(int count) {
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
