/*
 * A ListView whose press highlight matches its rounded group background. When a finger goes down
 * on a row, it picks the selector drawable for that row's place before the list itself handles the
 * touch.
 */
package cn.ixritia.mmi.online.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixritia.mmi.online.apk1590.R;

/**
 * 圆角列表：按下的项按位置使用顶部、中间、底部或单项的圆角选中背景
 */
public class TabMoreListView extends ListView {

	public TabMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A touch outside every row keeps the previous selector.
			if (position != AdapterView.INVALID_POSITION) {
				int count = getAdapter().getCount();
				// A single row gets the fully rounded shape; otherwise the first row gets top
				// corners, the last row bottom corners, and the rest the centre shape, so with 3
				// rows positions 0, 1 and 2 get top, centre and bottom.
				if (count == 1) {
					setSelector(R.drawable.tab_more_list_round);
				} else if (position == 0) {
					setSelector(R.drawable.tab_more_list_top_round);
				} else if (position == count - 1) {
					setSelector(R.drawable.tab_more_list_bottom_round);
				} else {
					setSelector(R.drawable.tab_more_list_center);
				}
			}
		}
		// The event is only observed here; whether to intercept it is left to ListView.
		return super.onInterceptTouchEvent(ev);
	}
}
