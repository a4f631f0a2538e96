/*
 * Feeds a gallery of banner images, one per GoodsModel, each as wide as the screen with a height
 * set by a fixed width-to-height ratio. The size is computed once in the constructor from the
 * display metrics. getView recycles rows and writes that size into the ImageView's existing
 * LayoutParams. clear notifies the view, while setData does not, so a caller of setData must call
 * notifyDataSetChanged itself.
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
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.List;

/**
 * Gallery式适配器
 */
public class TabGalleryAdapter extends BaseAdapter {
	
	private Context context;
	private List<GoodsModel> data; 
	private ImageLoader imgLoader;
	// 宽高比
	private float ratio = 2.1333334F;
	private int  viewHeight; 
	private int  viewWidth;
	public TabGalleryAdapter(Context context,List<GoodsModel> data){
		this.context = context;
		this.data = data;
		String root =  PropertyManager.getInstance().getImagePre();
		imgLoader = new ImageLoader(root,Contact.getListImgSavePath());
		float screenWidth =context.getResources().getDisplayMetrics().widthPixels;
		// The cast truncates; e.g. width 1080 gives 1080 / 2.1333334 ≈ 506.25, so height 506.
		viewHeight=   (int)  (screenWidth / ratio)  ;
		viewWidth = (int)screenWidth;
	}
	
	public void clear(){
		data.clear();
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return data.size();
	}

	
	public List<GoodsModel> getData() {
		return data;
	}

	public GoodsModel getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.module_gallery_item_layout, null); 	
			hold = new ViewHold();
			hold.img = (ImageView)convertView.findViewById(R.id.item_img); 
			convertView.setTag(hold);
		}else{
			hold = (ViewHold)convertView.getTag();
		} 
		//设置图片
		GoodsModel item = getItem(position);
		Bitmap bm = imgLoader.loadImage(item.icon, this);
		if(bm !=null){
			hold.img.setImageBitmap(bm);
		}else{
			hold.img.setImageResource(R.drawable.loading);
		} 
		//设置宽高
		hold.img.getLayoutParams().width = viewWidth;
		hold.img.getLayoutParams().height = viewHeight;
		return convertView;
	}
	
	/**
	 * Only swaps the reference; the view is not told the data changed.
	 */
	public void setData(List<GoodsModel> data) {
		this.data = data;
	}

	class ViewHold{
		ImageView img;
	}
}
