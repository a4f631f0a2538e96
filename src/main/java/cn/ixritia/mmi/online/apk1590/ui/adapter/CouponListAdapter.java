/*
 * Binds a list of goods models to coupon rows that show an image, name, description, deadline and
 * an ended marker. The constructor builds one ImageLoader from the configured image URL prefix and
 * the list-image save path, and getView asks it for each row's picture, falling back to a loading
 * drawable when none is returned. Views are cached per row in a ViewHold kept in the view tag, and
 * setData replaces the list and triggers a redraw.
 */
package cn.ixritia.mmi.online.apk1590.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.List;

/**
 * list显示优惠券列表
 */
public class CouponListAdapter extends BaseAdapter {

	private Context context;

	private List<GoodsModel> data;

	ImageLoader imgLoader;

    public CouponListAdapter(Context context, List<GoodsModel> data) {
        this.context = context;
        this.data = data;
        String url = PropertyManager.getInstance().getImagePre();
        imgLoader = new ImageLoader(url, Contact.getListImgSavePath());
    }

    @Override
    public int getCount() {
        // There is no null guard here, so the list given to the constructor or setData must not be
        // null.
        return data.size();
    }

    @Override
    public GoodsModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_result_coupon_list_item_layout, null);
            hold = new ViewHold();

            hold.iconBgLayout = (LinearLayout) convertView.findViewById(R.id.item_icon_bg_layout);
            hold.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            hold.endTimeIcon = (ImageView) convertView.findViewById(R.id.end_time_icon);
            hold.tipIcon = (ImageView) convertView.findViewById(R.id.tip_icon);
            hold.itemText = (TextView) convertView.findViewById(R.id.item_text);
            hold.desc = (TextView) convertView.findViewById(R.id.item_desc);//活动描述
            hold.timeTip = (TextView) convertView.findViewById(R.id.timp_tip);


            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }

        // Reapplied on every bind so a recycled row always gets the same icon background.
        hold.iconBgLayout.setBackgroundResource(R.drawable.module_obj_list_item_icon_bg);

        GoodsModel item = getItem(position);

        // The tip icon is hidden for every coupon row.
        hold.tipIcon.setVisibility(View.GONE);

        // The adapter itself is handed to the loader along with the image key. A null result means
        // no bitmap is available yet, and the row shows the loading drawable instead.
        Bitmap bmp = imgLoader.loadImage(item.detailImg, this);
        if (bmp != null) {
            hold.icon.setBackgroundDrawable(new BitmapDrawable(bmp));
        } else {
            hold.icon.setBackgroundResource(R.drawable.loading);
        }

        hold.itemText.setText(item.name);
        hold.desc.setText(item.desc);
        // Shows only the part of the end time before its first space, after the deadline label.
        hold.timeTip.setText("截止日期:" + item.endTime.split(" ")[0]);

        // An isOver of 0 hides the ended marker and any other value shows it. Both branches are
        // needed because recycled rows carry the previous item's state.
        if (item.isOver == 0) {
        	hold.endTimeIcon.setVisibility(View.GONE);
        } else {
        	hold.endTimeIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setData(List<GoodsModel> data) {
        // Replaces the reference and redraws at once, so callers need no separate notify call.
        this.data = data;
        notifyDataSetChanged();
    }

    class ViewHold {
        LinearLayout iconBgLayout;
        ImageView icon;
        ImageView endTimeIcon;
        ImageView tipIcon;
        TextView itemText;
        TextView desc;
        TextView timeTip;
    }
}
