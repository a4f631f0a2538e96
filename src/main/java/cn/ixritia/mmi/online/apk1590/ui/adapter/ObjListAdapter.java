/*
 * Binds goods models to list rows that show an image, a name and one or two prices. getView
 * recycles rows through a ViewHold kept in each view's tag, asks the shared ImageLoader for the
 * row's picture, then hands the price layout to setPriceText. setPriceText uses the item's type to
 * choose between a single-price row and a discounted row with a struck-out original price and a
 * deadline. getData exposes the live list, clear empties it in place and setData swaps it; both of
 * the latter redraw the list.
 */
package cn.ixritia.mmi.online.apk1590.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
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
 * list显示特惠商品
 */
public class ObjListAdapter extends BaseAdapter {

    private Context context;

    private List<GoodsModel> data;

    private ImageLoader imgLoader;

    public ObjListAdapter(Context context, List<GoodsModel> data) {
        this.context = context;
        this.data = data;
        String url = PropertyManager.getInstance().getImagePre();
        imgLoader = new ImageLoader(url, Contact.getListImgSavePath());
    }

    @Override
    public int getCount() {
        // There is no null guard, so the list must never be null.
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
        // Each row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_result_obj_list_item_layout, null);
            hold = new ViewHold();

            hold.iconBgLayout = (LinearLayout) convertView.findViewById(R.id.item_icon_bg_layout);
            hold.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            hold.tipIcon = (ImageView) convertView.findViewById(R.id.tip_icon);
            hold.itemText = (TextView) convertView.findViewById(R.id.item_text);
            hold.firstPriceText = (TextView) convertView.findViewById(R.id.first_price_text);
            hold.firstPriceValue = (TextView) convertView.findViewById(R.id.first_price_value);
            hold.nowPriceText = (TextView) convertView.findViewById(R.id.now_price_text);
            hold.nowPriceValue = (TextView) convertView.findViewById(R.id.now_price_value);
            hold.timeTip = (TextView) convertView.findViewById(R.id.timp_tip);


            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }

        hold.iconBgLayout.setBackgroundResource(R.drawable.module_obj_list_item_icon_bg);

        GoodsModel item = getItem(position);

        // A null bitmap means none is available yet, so the loading drawable is shown. The picture
        // goes into the image content, not the background.
        Bitmap bmp = imgLoader.loadImage(item.detailImg, this);
        if (bmp == null) {
            hold.icon.setImageResource(R.drawable.loading);
        } else {
            hold.icon.setImageBitmap(bmp);
        }

        setPriceText(hold, item);

        return convertView;
    }

    private void setPriceText(ViewHold hold, GoodsModel item) {
        // Type 0 shows a single line labelled 现价 holding oldPrice and hides the second price line,
        // deadline and tip icon. Any other type shows the original price struck through, the
        // current price, the coupon icon and the deadline. Each branch sets all four visibilities
        // because a recycled row keeps whatever the previous item left.
        if (item.type == 0) {
            hold.firstPriceText.setText("现价:");
            hold.firstPriceValue.setText(item.oldPrice + context.getString(R.string.RMB));

            hold.nowPriceText.setVisibility(View.GONE);
            hold.nowPriceValue.setVisibility(View.GONE);
            hold.timeTip.setVisibility(View.GONE);
            hold.tipIcon.setVisibility(View.GONE);
        } else {
            hold.nowPriceText.setVisibility(View.VISIBLE);
            hold.nowPriceValue.setVisibility(View.VISIBLE);
            hold.timeTip.setVisibility(View.VISIBLE);
            hold.tipIcon.setVisibility(View.VISIBLE);

            hold.firstPriceText.setText("原价:");
            SpannableString spanStr = new SpannableString(item.oldPrice + context.getString(R.string.RMB));
            // The strike covers only the characters of oldPrice, not the currency suffix after it.
            // For example, with oldPrice "99" the span runs over indices 0 to 2 and the RMB string
            // stays plain.
            spanStr.setSpan(new StrikethroughSpan(), 0, item.oldPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hold.firstPriceValue.setText(spanStr);

            hold.tipIcon.setBackgroundResource(R.drawable.coupon_price);
            // Trimming first stops a leading space from making the first split piece empty; only
            // the text before the next space is shown.
            hold.timeTip.setText("截止日期:" + item.endTime.trim().split(" ")[0]);
        }

        // These are set for every type, so the values are already current when a recycled row
        // switches this line back to visible.
        hold.nowPriceText.setText("现价:");
        hold.nowPriceValue.setText(item.price + context.getString(R.string.RMB));

        hold.itemText.setText(item.name);
    }

    public void clear() {
        // Empties the same list object that getData returns, so any holder of that reference sees
        // it empty too.
        data.clear();
        notifyDataSetChanged();
    }

    public void setData(List<GoodsModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class ViewHold {
        LinearLayout iconBgLayout;
        ImageView icon;
        ImageView tipIcon;
        TextView itemText;
        TextView firstPriceText;
        TextView firstPriceValue;
        TextView nowPriceText;
        TextView nowPriceValue;
        TextView timeTip;
    }
}
