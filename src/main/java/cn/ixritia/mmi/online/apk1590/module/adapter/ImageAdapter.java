/*
 * Supplies full-width ImageViews of PageModel icons to a Gallery. getBitmap returns the loaded
 * bitmap or, when the loader has none, the loading drawable converted to a bitmap, so getView
 * always has an image to set. getScale gives a size factor that halves with each step away from
 * offset 0.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.util.BitmapUtil;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	int mGalleryItemBackground;
	private Context mContext;
	private List<PageModel> data;
	private ImageLoader imgLoader;
	
	
	public ImageAdapter(Context c, List<PageModel> data){
		mContext = c;
		this.data = data;
		
		String imagePre = PropertyManager.getInstance().getImagePre();
		imgLoader = new ImageLoader(imagePre, Contact.getListImgSavePath());
	}
	
	/**
	 * Never returns null, because a missing bitmap is replaced by the loading drawable converted
	 * to a bitmap.
	 */
	public Bitmap getBitmap(String path) {
		Bitmap bitmap = imgLoader.loadImage(path, this);
		if(bitmap == null) {
			// 获取缺省图片
			Drawable d = mContext.getResources().getDrawable(R.drawable.loading);
			bitmap = BitmapUtil.drawableToBitmap(d);
		}
		return bitmap;
	}
	
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PageModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PageModel item = getItem(position);
		
		Bitmap bitmap = getBitmap(item.icon);
		// A new ImageView is made on every call; convertView is not reused.
		ImageView iv = new ImageView(mContext);
		iv.setImageBitmap(bitmap);

		iv.setLayoutParams(new Gallery.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return iv;
	}

	public float getScale(boolean focused, int offset) {
		// The scale is 1 / 2^|offset|: offset 0 gives 1, offset -2 gives 0.25; focused does not
		// change the result.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

}
