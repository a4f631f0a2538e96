/*
 * Makes a Gallery move exactly one item per fling by replacing the fling with a D-pad key press.
 */
package cn.ixritia.mmi.online.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 每次滑动只翻一页的Gallery
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without both the start and the end event the fling is left unhandled.
		if (e1 == null || e2 == null) {
			return false;
		}
		// A finger moving right (e2 to the right of e1) shows the previous item via DPAD_LEFT; any
		// other direction, including a purely vertical fling, moves to the next one.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
