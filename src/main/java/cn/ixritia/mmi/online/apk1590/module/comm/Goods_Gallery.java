/*
 * Lists a module's goods or coupons in a ListView as full-width image banners, each with a name.
 * onCreate sets the layout and fills the title bar. It then starts a GoodsTask when
 * model.moduleType is 1, or a CouponTask otherwise, asking for page "0". When goodsInitDataReturn
 * gets a non-empty list, it looks up the ListView, installs a TypeListAdapter over that list and
 * only then attaches the click listener. A tap opens Goods_Detial or Coupon_Detial with the tapped
 * GoodsModel as the "model" extra.
 */
package cn.ixritia.mmi.online.apk1590.module.comm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.task.CouponTask;
import cn.ixritia.mmi.online.apk1590.module.task.GoodsTask;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.List;

/**
 * 类型=1,模板=3 图库 商品，优惠券
 */
public class Goods_Gallery extends BaseActivity {
	private Class<?> forward;
	/**
	 * Stays null until a non-empty list arrives, because it is only looked up in
	 * goodsInitDataReturn.
	 */
	private ListView listview;
	private TypeListAdapter adapter;
	private Button backBtn;
	private Button btnRight;


	/**
	 * Only page "0" is requested; moduleType 1 picks goods, and any other value picks coupons.
	 */
	private void initData() {
		if (model.moduleType == 1) {
			new GoodsTask(this, true).execute(model.moduleUrl,"0");
		} else {
			new CouponTask(this, true).execute(model.moduleUrl,"0");
		}

	}

	private void initTitle(){
		((TextView) findViewById(R.id.title_text)).setText(model.name);
		backBtn = (Button) findViewById(R.id.back_btn);
		// A showBackBtn of 0 shows the back button, which calls backProgress on the AppContext tab
		// at TAB_INDEX; any other value hides it with GONE.
		if(showBackBtn == 0){
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppContext.getInstance().getTab(TAB_INDEX)
							.backProgress();
				}
			});
		}else{
			backBtn.setVisibility(View.GONE);
		}
		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.start_sdk_up);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.getInstance().startCs();
			}
		});
		findViewById(R.id.right_btn_split_line).setVisibility(View.VISIBLE);
	}
	/**
	 * Runs from goodsInitDataReturn once listview and adapter are set, so the handler always has
	 * an adapter to read from.
	 */
	private void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (model.moduleType == 1) {
					Intent it = new Intent(Goods_Gallery.this,
							Goods_Detial.class);
					it.putExtra("model", adapter.getItem(position));
					startActivity(it);
				} else {
					Intent it = new Intent(Goods_Gallery.this,
							Coupon_Detial.class);
					it.putExtra("model", adapter.getItem(position));
					startActivity(it);
				}
			}
		});
	}

	@Override
	public void goodsInitDataReturn(List<GoodsModel> data) {
		// On a null or empty list nothing is looked up or bound, and the list stays without an
		// adapter or click handler.
		if (data != null && data.size() > 0) {
			listview = (ListView) findViewById(R.id.listview);
			adapter = new TypeListAdapter(this, data);
			listview.setAdapter(adapter);
			setListener();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_type_03_gallery_layout);
		if (model.moduleType == 1) {
			forward = Goods_Detial.class;
		} else {
			forward = Coupon_Detial.class;
		}
		initTitle();
		initData();
	}

	class TypeListAdapter extends BaseAdapter {
		private List<GoodsModel> data;
		private ImageLoader imgLoader;
		private int viewWidth;
		private int viewHeight;
		/**
		 * Width-to-height ratio of each banner image.
		 */
		private float ratio = 2.2222223f;

		public TypeListAdapter(Context cx, List<GoodsModel> data) {
			this.data = data;
			String root = PropertyManager.getInstance().getImagePre();
			imgLoader = new ImageLoader(root, Contact.getListImgSavePath());
			// The height is the screen width divided by ratio, so a 1080-pixel-wide screen gives a
			// height of about 486. Every banner keeps the same shape at full width.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// 得到手机屏幕高框
			viewWidth = dm.widthPixels;
			viewHeight = (int) (viewWidth / ratio);

		}

		@Override
		public int getCount() {
			// Reads the list given to the constructor or to setData.
			return data.size();
		}

		public List<GoodsModel> getData() {
			return data;
		}

		@Override
		public GoodsModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold = null;
			// Recycled rows reuse the ViewHold kept in their tag, so inflating and findViewById
			// happen only once per row view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.module_child_item_layout, null);
				hold = new ViewHold();
				hold.img = (ImageView) convertView.findViewById(R.id.img);
				hold.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			GoodsModel item = getItem(position);
			hold.name.setText(item.name);
			// The loader gets this adapter along with the icon; if no bitmap comes back, the
			// loading drawable stands in as the background.
			Bitmap bt = imgLoader.loadImage(item.icon, TypeListAdapter.this);
			if (bt != null) {
				hold.img.setBackgroundDrawable(new BitmapDrawable(bt));
			} else {
				hold.img.setBackgroundResource(R.drawable.loading);
			}
			// The image's layout params are set on every bind, so each row, new or recycled, shows
			// at screen width by viewHeight.
			hold.img.getLayoutParams().width = viewWidth;
			hold.img.getLayoutParams().height = viewHeight;
			return convertView;
		}

		/**
		 * Replaces the backing list reference without notifying the ListView.
		 */
		public void setData(List<GoodsModel> data) {
			this.data = data;
		}

	}

	/**
	 * Holds a row's views in its tag, so getView can fill a recycled row without looking the views
	 * up again.
	 */
	class ViewHold {
		TextView name;
		ImageView img;
	}

}
