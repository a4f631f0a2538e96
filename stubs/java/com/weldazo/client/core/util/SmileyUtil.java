/* Chat SDK class missing from the tree, written from its callers (stubs/java): shows the smiley codes of a text
 * (array smiley_res_text_array) as the pictures at the same place in smiley_resid_array. */
package com.weldazo.client.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.weldazo.sdk.qplus.api.R;

public class SmileyUtil {

	public static CharSequence parse(Context context, Resources res, String text) {
		if (text == null)
			return "";
		String[] codes = res.getStringArray(R.array.smiley_res_text_array);
		TypedArray ids = res.obtainTypedArray(R.array.smiley_resid_array);
		SpannableString s = new SpannableString(text);
		int size = DisplayUtil.dipToPx(24);
		for (int i = 0; i < codes.length && i < ids.length(); i++) {
			for (int at = text.indexOf(codes[i]); at >= 0; at = text.indexOf(codes[i], at + codes[i].length())) {
				Drawable d = res.getDrawable(ids.getResourceId(i, R.drawable.smiley_1));
				d.setBounds(0, 0, size, size);
				s.setSpan(new ImageSpan(d), at, at + codes[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		ids.recycle();
		return s;
	}
}
