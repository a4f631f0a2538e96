/*
 * Supplies one image view per GoodsModel for a Gallery, each as wide as the screen and as tall as
 * its parent. getView builds a new ImageView on every call instead of reusing convertView. The
 * image comes from getBitmap, which falls back to a bitmap drawn from the loading drawable while
 * ImageLoader has nothing to return.
 */
package cn.ixritia.mmi.online.apk1590.module.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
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
import cn.ixritia.mmi.online.framework.util.BitmapUtil;

import java.util.List;

/**
 * Gallery式适配器
 */
public class ObjListImageAdapter extends BaseAdapter {
	
	   int mGalleryItemBackground;
	    private Context mContext;
		private List<GoodsModel> data;
		private ImageLoader imgLoader;
		public ObjListImageAdapter(Context context,List<GoodsModel> data){
			this.mContext = context;
			this.data = data;
			String root =  PropertyManager.getInstance().getImagePre();
			imgLoader = new ImageLoader(root,Contact.getListImgSavePath());
		}
		
		/**
		 * Converts the loading drawable through BitmapUtil whenever loadImage returns null, so
		 * callers get the placeholder rather than null from the loader.
		 */
		public Bitmap getBitmap(String url){
			Bitmap bm = imgLoader.loadImage(url, this);
			if(bm ==null){
				bm = BitmapUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.loading));
			}
			return bm;
		}
	 

		public int getCount() {
			return data.size();
		}

		public GoodsModel getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
        /**
         * Ignores focused; offset 0 gives 1, ±1 gives 0.5, ±3 gives 0.125, and the result is
         * always positive, so the max with 0 does not change it.
         */
        public float getScale(boolean focused, int offset) {
            /* Formula: 1 / (2 ^ offset) */
            return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
        }
		
		

		public View getView(int position, View convertView, ViewGroup parent) {
			
            Bitmap bitmap = getBitmap(getItem(position).icon);
			
			ImageView iv = new ImageView(mContext);

            iv.setImageBitmap(bitmap);

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			
            // Width is the display width in pixels and height matches the parent, so one item
            // fills the gallery horizontally.
            iv.setLayoutParams(new Gallery.LayoutParams(dm.widthPixels, Gallery.LayoutParams.MATCH_PARENT));
            
		return iv;
		}
		
		
		
}
