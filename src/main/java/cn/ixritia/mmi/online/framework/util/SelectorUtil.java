/*
 * Builds a StateListDrawable from up to four drawable ids for the pressed, focused, disabled and
 * default states.
 */
package cn.ixritia.mmi.online.framework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorUtil {

	/**
	 * 按状态切换图片的背景；id为-1或0的状态不设置
	 */
	public static Drawable newSelector(Context context, int idNormal, int idPressed, int idFocused,
			int idUnable) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = get(context, idNormal);
		Drawable pressed = get(context, idPressed);
		Drawable focused = get(context, idFocused);
		Drawable unable = get(context, idUnable);
		// StateListDrawable uses the first state set that matches, so the more specific pressed
		// and focused entries are added first.
		if (pressed != null) {
			bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		}
		if (focused != null) {
			bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		}
		if (unable != null) {
			// A negated attribute matches when that state is absent, here any disabled view.
			bg.addState(new int[] { -android.R.attr.state_enabled }, unable);
		}
		if (normal != null) {
			// The empty set matches every state, so it must be added last, or it would hide the
			// entries after it.
			bg.addState(new int[] {}, normal);
		}
		return bg;
	}

	private static Drawable get(Context context, int id) {
		return id == -1 || id == 0 ? null : context.getResources().getDrawable(id);
	}
}
