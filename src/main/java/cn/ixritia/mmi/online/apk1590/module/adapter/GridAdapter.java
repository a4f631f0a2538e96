/*
 * Shows PageModel items as grid cells split into two halves: one holds the icon image, the other a
 * coloured block with the item's name. Which half gets the image, and which of the colors is used,
 * are drawn at random the first time a position is bound. Both choices are cached in two maps
 * keyed by position, so the cell looks the same whenever it is rebound. Cell height is a quarter
 * of the screen width less 5 pixels.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.util.RandomUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {

	private Context context;
	private List<PageModel> data;
	private ImageLoader mImageLoader;
	/**
	 * Worked example: a 1080-pixel-wide screen gives (1080 - 5) / 4 = 268 with integer division.
	 */
	private int cellHeight;
	
	/**
	 * Both maps are keyed by position as a string, and their entries stay through setData, so a
	 * new list keeps the old side and colour for each position.
	 */
	private Map<String, Boolean> leftOrRightMap;
	private Map<String, Integer> colorIndexMap;
	public GridAdapter(Context context, List<PageModel> data) {
		super();
		this.context = context;
		this.data = data;
		
		String imagePre = PropertyManager.getInstance().getImagePre();
		mImageLoader = new ImageLoader(imagePre, Contact.getListImgSavePath());
		leftOrRightMap = new HashMap<String, Boolean>();
		colorIndexMap = new HashMap<String, Integer>();
		cellHeight = (context.getResources().getDisplayMetrics().widthPixels-5)/4;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	public List<PageModel> getData() {
		return data;
	}
	
	@Override
	public PageModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.module_type_01_grid_iteml_layout, null);
			holder = new ViewHold();
			holder.main = (LinearLayout) convertView.findViewById(R.id.main);
			holder.left = (TextView) holder.main.findViewById(R.id.left);
			holder.right = (TextView) holder.main.findViewById(R.id.right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		PageModel item = getItem(position);
		
		Bitmap bitmap = mImageLoader.loadImage(item.icon, this);
		
		String key = String.valueOf(position);
		
		// The random choice is made once per position and then reused, so scrolling a cell away
		// and back does not reshuffle it.
		final boolean isLeft;
		if(leftOrRightMap.containsKey(key)){
			isLeft = leftOrRightMap.get(key);
		} else {
			isLeft = RandomUtil.randomBoool();
			leftOrRightMap.put(key, isLeft);
		}
		
		final int colorIndex;
		if(colorIndexMap.containsKey(key)){
			colorIndex = colorIndexMap.get(key);
		} else {
			// The index must stay below the length of colors, which has three entries.
			colorIndex = RandomUtil.randomInt(3);
			colorIndexMap.put(key, colorIndex);
		}
		
		if(isLeft){
			if(bitmap!=null) holder.left.setBackgroundDrawable(new BitmapDrawable(bitmap));
			else holder.left.setBackgroundResource(R.drawable.loading);
			// The image half's text is cleared because a recycled cell may have held a name on
			// that side.
			holder.left.setText("");
			
			holder.right.setBackgroundColor(context.getResources().getColor(colors[colorIndex]));
			holder.right.setText(item.name);
			
		} else {
			if(bitmap!=null) holder.right.setBackgroundDrawable(new BitmapDrawable(bitmap));
			else holder.right.setBackgroundResource(R.drawable.loading);
			holder.right.setText("");
			
			holder.left.setBackgroundColor(context.getResources().getColor(colors[colorIndex]));
			holder.left.setText(item.name);
			
		}
		
		// Applied on every bind to the existing layout params of the main layout.
		holder.main.getLayoutParams().height = cellHeight;
		
		return convertView;
	}
	public void setData(List<PageModel> data) {
		this.data = data;
	}
	/**
	 * Instance field initializers run before the constructor body, so colors is ready even though
	 * it is declared below getView.
	 */
	private int[] colors = new int[]{R.color.item_color_0, R.color.item_color_1, R.color.item_color_2};
	static class ViewHold {
		LinearLayout main;
		TextView left;
		TextView right;
	}
}
