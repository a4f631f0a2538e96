/*
 * Supplies emoticon icons to a list or grid, one per entry of a single resource array. The
 * constructor reads that array as resource ids and as strings, building a position-ordered id list
 * and a map from each string to its id. getView turns each drawable into a bitmap once per
 * position and reuses it from an ImageCache on later binds.
 */
package com.weldazo.cssdk.ui.chat;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldazo.client.core.util.DisplayUtil;
import com.weldazo.sdk.qplus.api.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表情的适配器
 */
public class SmileyAdapter extends BaseAdapter {
	private Context context;
	private Resources resources;
	ImageCache cache;
	private List<Integer> resIds;	//图标ID
	private HashMap<String, Integer> nameToResId;	//表情名称->图标对应的ID
	String[] smileyNames;
	public SmileyAdapter(Context context, Resources resources) {
		this.context = context;
		this.resources = resources;
		this.cache = new ImageCache();
		resIds = new ArrayList<Integer>();
		nameToResId = new HashMap<String, Integer>();

		// The same array is read twice: as typed resources for drawable ids, falling back to
		// smiley_1, and as strings for the names. The typed array is recycled once the loop is
		// done.
		TypedArray typedArray = resources
				.obtainTypedArray(R.array.smiley_resid_array);
		smileyNames = resources.getStringArray(R.array.smiley_resid_array);

		for (int i = 0; i < smileyNames.length; i++) {
			resIds.add(typedArray.getResourceId(i, R.drawable.smiley_1));
			nameToResId.put(smileyNames[i],
					typedArray.getResourceId(i, R.drawable.smiley_1));
		}
		typedArray.recycle();
	}

	@Override
	public int getCount() {
		return this.resIds.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView i;
		if (convertView == null) {
			i = new ImageView(context);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			i = (ImageView) convertView;
		}

		// Cached by position, so scrolling back reuses the bitmap instead of converting the
		// drawable again.
		Bitmap bitmap = cache.get(String.valueOf(position));
		if (bitmap == null) {
			bitmap = DisplayUtil.drawableToBitmap(resources.getDrawable(resIds.get(position)));

			cache.put(String.valueOf(position), bitmap);
		}
		i.setImageBitmap(bitmap);
		return i;
	}

	// 获取这个表情的资源
	public Drawable getDrawable(int position) {
		// Returns a fresh drawable from resources rather than the cached bitmap; getItem returns
		// the same.
		return this.resources.getDrawable(resIds.get(position));
	}

	@Override
	public Object getItem(int position) {
		return getDrawable(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
