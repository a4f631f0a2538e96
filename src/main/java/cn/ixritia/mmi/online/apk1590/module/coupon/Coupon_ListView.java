/*
 * Shows a paged coupon list for the inherited model's moduleUrl and opens coupon details on a row
 * click. initData sends the first CouponTask with page "0" and the flag true, and nextPage sends
 * later pages when scrolling stops on the last row. goodsInitDataReturn builds the adapter from
 * the first non-empty result and appends later ones, and it uses isLoading to stop paging once a
 * page comes back short or empty. onCreate must run initView and initTitleBar before setListener,
 * because listView and backBtn are assigned there.
 */
package cn.ixritia.mmi.online.apk1590.module.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.module.adapter.CouponListAdapter;
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.task.CouponTask;

import java.util.List;

public class Coupon_ListView extends BaseActivity {
    private Button backBtn,btnRight;
    private ListView listView;
    private CouponListAdapter adapter;
    
    /**
     * Index of the last row visible in the latest scroll callback, compared with the adapter
     * count.
     */
    private int lastVisibileItem = 0;
    private int pageIndex = 0;
    /**
     * Blocks nextPage while a request is pending and after the last page has arrived.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_type_01_obj_list_layout);
        initView();
        initTitleBar();
        setListener();
        initData();
    }

    private void setListener() {
        // This listener replaces the one set by initTitleBar and is attached whether or not the
        // button is visible.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppContext.getInstance().getTab(TAB_INDEX).backProgress();

            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsModel model = adapter.getItem(position);
                Intent intent = new Intent(Coupon_ListView.this, Coupon_Detial.class);
                intent.putExtra("model", model);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only once scrolling stops on the last loaded item. If the first
                // load returned nothing, there is no adapter and nothing to page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null && lastVisibileItem + 1 == adapter.getCount()) {
                    nextPage();
                }

            }
        });
    }

    private void initData() {
        CouponTask task = new CouponTask(this, true);
        task.execute(model.moduleUrl, 0 + "");
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
    }

    private void nextPage() {
        // pageIndex is raised before the request, so the first call asks for page "1". isLoading
        // is set at once so later idle scroll events send no duplicate request.
        if (!isLoading) {
            pageIndex++;
            CouponTask task = new CouponTask(this, false);
            task.execute(model.moduleUrl, pageIndex + "");
            isLoading = true;
        }
    }

    @Override
    public void goodsInitDataReturn(List<GoodsModel> list) {
        if (list != null && list.size() > 0) {
            // The first non-empty result creates the adapter over that list and attaches it; later
            // results are appended and the list is refreshed.
            if (adapter == null) {
                adapter = new CouponListAdapter(this, list);
                listView.setAdapter(adapter);
            } else {
                adapter.getData().addAll(list);
                adapter.notifyDataSetChanged();
            }
            // A page with fewer than 20 items is treated as the last one: 12 items stop paging,
            // while 20 allow another request.
            if (list.size() < 20) {
                isLoading = true;
            } else {
                isLoading = false;
            }
        } else {
            // A null or empty result also ends paging.
            isLoading = true;
        }
    }

    /**
     * The back button shows only when showBackBtn is 0 and asks the AppContext tab at TAB_INDEX to
     * go back; the right button calls startCs.
     */
    private void initTitleBar() {
        ((TextView) findViewById(R.id.title_text)).setText(model.name);

        backBtn = (Button) findViewById(R.id.back_btn);
        if (showBackBtn == 0) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppContext.getInstance().getTab(TAB_INDEX).backProgress();
                }
            });
        } else {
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
}
