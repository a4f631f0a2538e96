/*
 * Binds PageModel banners to a gallery, each row one ImageView sized to the full screen width and
 * to a height derived from it. The height is the width divided by RATIO, computed once in the
 * constructor: on a 1080-pixel-wide screen, 1080 / 2.4801588 is about 435.45, which is cast to
 * 435. Rows are recycled through a ViewHold tag, and images come from an ImageLoader built on the
 * image prefix.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	/** 比例 */
	private static final float RATIO = 2.4801588f;
	
	private Context context;
	private List<PageModel> data;
	private ImageLoader mImageLoader;
	
	private int viewHeight;
	private int viewWidth;

	public GalleryAdapter(Context context, List<PageModel> data) {
		super();
		this.context = context;
		this.data = data;
		
		String imagePre = PropertyManager.getInstance().getImagePre(); 
		mImageLoader = new ImageLoader(imagePre, Contact.getListImgSavePath());
		
		// A float local shadows the field so the division keeps its fraction until the cast.
		float viewWidth = context.getResources().getDisplayMetrics().widthPixels;
		viewHeight = (int) (viewWidth/RATIO);
		this.viewWidth = (int) viewWidth;
		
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
			convertView = inflater.inflate(R.layout.module_gallery_item_layout, null);
			holder = new ViewHold();
			holder.img = (ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		PageModel item = getItem(position);
		
		Bitmap bitmap = mImageLoader.loadImage(item.icon, this);
		if(bitmap!=null) {
			holder.img.setImageBitmap(bitmap);
		} else {
			holder.img.setImageResource(R.drawable.loading);
		}
		// Changing the existing layout params sets the size again on each bind, so recycled rows
		// keep the computed dimensions.
		holder.img.getLayoutParams().width = viewWidth;
		holder.img.getLayoutParams().height = viewHeight;
		
		return convertView;
	}

	/**
	 * Swaps the list without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void setData(List<PageModel> data) {
		this.data = data;
	}
	
	class ViewHold {
		ImageView img;
	}
}
