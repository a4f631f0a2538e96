/*
 * Feeds goods icons to a Gallery as plain ImageViews sized from the screen. The screen width and
 * height are read once in the constructor, and each item is 0.42 of the width by 0.31 of the
 * height, so a 1080 by 1920 screen gives 453 by 595 pixels after truncation. getView builds a
 * fresh ImageView on every call and does not use convertView.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.List;

public class DivAdapter extends BaseAdapter {
	
	List<GoodsModel> data;
	private ImageLoader imgLoader;
	private Context context;
	
	private int viewHeight;
	private int viewWidth;

	private float widthShare = 0.42f;
	private float heightShare = 0.31f;
	
	public DivAdapter(Context context, List<GoodsModel> data) {
		super();
		this.context = context;
		this.data = data;
		
		String imagePre = PropertyManager.getInstance().getImagePre();
		imgLoader = new ImageLoader(imagePre, Contact.getListImgSavePath());
		
		viewHeight = context.getResources().getDisplayMetrics().heightPixels;
		viewWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public GoodsModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsModel item = getItem(position);
		Bitmap bitmap = imgLoader.loadImage(item.icon, this);
		
		ImageView iv = new ImageView(context);
		// The bitmap is set as the background, not as the image, so the CENTER_INSIDE scale type
		// below does not apply to it.
		if(bitmap!=null) iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
		else iv.setBackgroundResource(R.drawable.loading);
		iv.setLayoutParams(new Gallery.LayoutParams((int)(viewWidth*widthShare),(int)(viewHeight*heightShare)));
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		return iv;
	}

}
