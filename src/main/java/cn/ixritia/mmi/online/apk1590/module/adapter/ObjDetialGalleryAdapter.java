/*
 * Supplies a gallery of image paths that wraps around so it can scroll without end. Positions map
 * back into the array as position modulo its length. getView loads each path through an
 * ImageLoader, puts a default detail image in when none is loaded, and scales the result to a
 * square as wide as the screen.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.util.BitmapUtil;
import cn.ixritia.mmi.online.framework.util.ImageUtil;

public class ObjDetialGalleryAdapter extends BaseAdapter  {
	private Context context;
	private String[] data;
	private ImageLoader imgLoader;
	
	private int width;
	/**
	 * A huge count lets the gallery seem endless; a single image drops it to 1 so it cannot
	 * scroll, and no image to 0.
	 */
	int count = Integer.MAX_VALUE;
	
	public ObjDetialGalleryAdapter(Context context, String[] data) {
		super();
		this.context = context;
		this.data = data;
		
		// Runs in the constructor, before anything reads count.
		if(data.length<=1) this.count = data.length;
		
		width = context.getResources().getDisplayMetrics().widthPixels;
		
		String imagePre = PropertyManager.getInstance().getImagePre();
		imgLoader = new ImageLoader(imagePre, Contact.getListImgSavePath());
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * The real number of images, which callers need because getCount reports the inflated count.
	 */
	public int getDataLength(){
		return data.length;
	}
	
	@Override
	public Object getItem(int position) {
		// With three paths, position 7 maps to 7 % 3 = 1.
		return data[position%data.length];
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = new ImageView(context);
		String path = data[position%data.length];
		Bitmap bitmap = imgLoader.loadImage(path, this);
		if(bitmap == null) {
			// 获取缺备用图片
			Drawable d = context.getResources().getDrawable(R.drawable.module_goods_detial_default);
			bitmap = BitmapUtil.drawableToBitmap(d);
		}
		// The bitmap is zoomed to width by width, so every image shows as a square the width of
		// the screen.
		iv.setImageBitmap(new ImageUtil().zoomBitmap(bitmap, width, width));
		
		return iv;
	}
}
