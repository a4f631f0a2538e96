/*
 * Draws one dot per page in a centred horizontal row and highlights the dot of the current page.
 * setCount rebuilds the dots and reapplies the stored index. setCurrentIndex wraps the index by
 * the page count, so the positions of a looping gallery map onto the dots.
 */
package cn.ixritia.mmi.online.apk1590.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixritia.mmi.online.apk1590.R;

/**
 * Gallery的页码圆点，当前页高亮；位置超出页数时取余(循环的Gallery)
 */
public class GalleryIndexView extends LinearLayout {

	private int count;
	private int current;

	public GalleryIndexView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setCount(int count) {
		this.count = count;
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(3, 0, 3, 0);
			addView(dot);
		}
		// Reapplying the stored index gives the new dots their images, because fresh ImageViews
		// start without one.
		setCurrentIndex(current);
	}

	public void setCurrentIndex(int index) {
		// With 4 pages, index 9 selects dot 1; with no pages the index resets to 0 and there are
		// no dots to update.
		current = count == 0 ? 0 : index % count;
		for (int i = 0; i < count; i++) {
			((ImageView) getChildAt(i)).setImageResource(i == current
					? R.drawable.module_gallery_index_selected : R.drawable.module_gallery_index_normal);
		}
	}
}
