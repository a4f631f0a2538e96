/*
 * Shows a tabbed goods screen in which each tab has a gallery header above a paged list. initData
 * requests the tab list, and pageDataResult builds one TextView per tab and loads the first tab.
 * Each tab click reloads page "0" for that tab. goodsDataResult splits each returned page by
 * isGallery between the gallery adapter and the list adapter, then initPageView builds or
 * refreshes the views. Scrolling to the end of the list calls nextPage, and the click, result and
 * scroll paths share currentTabId and isLoading so that results for another tab are dropped and
 * nextPage stays idle until a result resets isLoading.
 */
package cn.ixritia.mmi.online.apk1590.module.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.module.adapter.ObjListAdapter;
import cn.ixritia.mmi.online.apk1590.module.adapter.TabGalleryAdapter;
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.model.TabGaleryModel;
import cn.ixritia.mmi.online.apk1590.module.task.TypeTabGalleryPageTask;
import cn.ixritia.mmi.online.apk1590.module.task.TypeTabGalleryTask;
import cn.ixritia.mmi.online.apk1590.ui.view.GalleryIndexView;
import cn.ixritia.mmi.online.framework.view.MyGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品tab分页，头条是gallery，正文是列表式
 */
public class Goods_Tab_Gallery_ListView extends BaseActivity {
    private LinearLayout tabLayout;
    private TextView[] tabViews;

    private RelativeLayout galleryLayout;
    private MyGallery gallery;
    private TextView tipText;
    private GalleryIndexView indexView;
    private TabGalleryAdapter galleryAdapter;

    private ListView listview;
    private ObjListAdapter listviewAdapter;
    /**
     * Index of the last list row visible in the latest scroll callback, compared with the adapter
     * count to decide when to page.
     */
    private int lastVisibileItem;

    private Button backBtn, btnRight;
    private List<TabGaleryModel> tabs;
    /**
     * The 1-based id of the selected tab equals its tab view's id, so the matching tabs entry is
     * at currentTabId - 1. It starts at 1 because the first tab is the one loaded when the tabs
     * are built.
     */
    private int currentTabId = 1;
    /**
     * Counts the selected tab's pages fetched after the first; the first page is always requested with "0".
     */
    private int pageIndex = 0;
    /**
     * While true, nextPage does nothing. It is set when a page request is sent and recomputed from
     * the row count whenever a result for the current tab arrives.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_type_05_obj_tab_gallery_listview_layout);
        initTitle();
        initData();
    }

    /**
     * Fills the title bar from the inherited model. The back button shows only when showBackBtn is
     * 0 and asks the AppContext tab at TAB_INDEX to go back, and the right button calls startCs.
     */
    private void initTitle() {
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

    private void initData() {
        TypeTabGalleryTask task = new TypeTabGalleryTask(this);
        task.execute(model.moduleUrl);
    }

    /**
     * A null or empty tab list shows the error dialog and builds no tabs. Otherwise the list is
     * kept in tabs, which the click and paging code index by currentTabId - 1.
     */
    public void pageDataResult(List<TabGaleryModel> list) {
        if (list != null && list.size() > 0) {
            this.tabs = list;
            initTabView();
        } else {
            showErrorDialog();
        }
    }

    private void initTabView() {
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        tabViews = new TextView[tabs.size()];
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Tabs share the row equally: weightSum is the tab count and each view has weight 1.
        tabLayout.setWeightSum(tabs.size());
        for (int i = 0; i < tabs.size(); i++) {
            TextView view = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            // View ids start at 1, so clicking the third tab yields id 3 and tab index 2; the
            // click listener relies on this.
            view.setId(i + 1);
            view.setText(tabs.get(i).name);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(action);
            view.setTextSize(18);
            tabLayout.addView(view, params);
            tabViews[i] = view;
            // The first tab starts highlighted and its data is requested here, which matches the
            // initial currentTabId of 1.
            if (i == 0) {
                view.setTextColor(getResources().getColor(R.color.branch_name_color));
                view.setBackgroundResource(R.drawable.type_detial_tab_down);
                initTabPageData(0);
            } else {
                view.setTextColor(getResources().getColor(R.color.black));
                view.setBackgroundResource(R.drawable.type_detial_tab_up);
            }
        }
    }

    private View.OnClickListener action = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A click on the tab already selected is ignored. currentTabId is updated before
            // initTabPageData so the request is tagged with the new tab, and goodsDataResult then
            // drops any late result for the old tab.
            int id = v.getId();
            if (currentTabId != id) {
                currentTabId = id;
                initTabPageData(currentTabId - 1);
                // Every tab is reset to the unselected style, then only the new one is
                // highlighted.
                for (int i = 0; i < tabViews.length; i++) {
                    tabViews[i].setTextColor(getResources().getColor(R.color.black));
                    tabViews[i].setBackgroundResource(R.drawable.type_detial_tab_up);
                }
                tabViews[currentTabId - 1].setTextColor(getResources().getColor(R.color.branch_name_color));
                tabViews[currentTabId - 1].setBackgroundResource(R.drawable.type_detial_tab_down);
            }
        }
    };

    private void initTabPageData(int index) {
        // Switching tabs empties both adapters and resets pageIndex, so the new tab starts from an
        // empty screen and page "0". The true flag marks a first-page request, while nextPage
        // passes false.
        if (listviewAdapter != null) {
            listviewAdapter.clear();
        }
        if (galleryAdapter != null) {
            galleryAdapter.clear();
        }
        pageIndex = 0;
        TabGaleryModel model = tabs.get(index);
        TypeTabGalleryPageTask task = new TypeTabGalleryPageTask(this, currentTabId, true);
        task.execute(model.url, "0");
    }

    /**
     * tabId is the tab that was selected when the request was made. A result for a tab that is no
     * longer selected is dropped whole, so it touches neither the gallery nor the list.
     */
    public void goodsDataResult(List<GoodsModel> list, int tabId) {
        if (list != null && list.size() > 0 && currentTabId == tabId) {
            // The gallery keeps only the latest page's gallery items, so it is cleared on each
            // result, while list items accumulate across pages.
            if (galleryAdapter == null) {
                galleryAdapter = new TabGalleryAdapter(Goods_Tab_Gallery_ListView.this, new ArrayList<GoodsModel>());
            } else {
                galleryAdapter.clear();
            }
            if (listviewAdapter == null) {
                listviewAdapter = new ObjListAdapter(Goods_Tab_Gallery_ListView.this, new ArrayList<GoodsModel>());
            }
            for (GoodsModel goods : list) {
                if (goods.isGallery == 1) {
                    galleryAdapter.getData().add(goods);
                } else {
                    listviewAdapter.getData().add(goods);
                }
            }

            initPageView();

            // For example, 40 rows (40 % 20 = 0) leaves isLoading false so paging continues, while
            // 35 rows (35 % 20 = 15) sets it true and stops further pages.
            if (listviewAdapter.getCount() % 20 == 0) {// 每次20条，表示还有分页
                isLoading = false;
            } else {
                isLoading = true;
            }
        }
    }

    private void initPageView() {
        // The gallery container and its children are created once, on the first result with
        // gallery items, and are only shown again afterward. A result without gallery items hides
        // the container.
        if (galleryAdapter != null && galleryAdapter.getCount() > 0) {
            if (galleryLayout == null) {
                galleryLayout = (RelativeLayout) findViewById(R.id.tab_gallery_layout);

                gallery = new MyGallery(this);
                // The fixed ids 1 and 2 let the RelativeLayout rules place tipText on the
                // gallery's bottom edge and the index dots below tipText.
                gallery.setId(1);
                gallery.setSpacing(1);
                galleryLayout.addView(gallery, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                tipText = new TextView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
                tipText.setBackgroundResource(R.drawable.module_text_index_bg);
                tipText.setTextSize(18);
                tipText.setId(2);
                tipText.setPadding(20, 0, 0, 0);
                tipText.setTextColor(getResources().getColor(R.color.white));
                tipText.setGravity(Gravity.CENTER_VERTICAL);
                galleryLayout.addView(tipText, params);

                indexView = new GalleryIndexView(this);
                RelativeLayout.LayoutParams indexParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                indexParams.addRule(RelativeLayout.BELOW, 2);
                indexParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                indexParams.setMargins(0, 5, 0, 0);
                galleryLayout.addView(indexView, indexParams);
                setGalleryListener();
            } else {
                galleryLayout.setVisibility(View.VISIBLE);
            }
            // The index dots are shown only when there are at least two gallery items.
            if (galleryAdapter.getCount() > 1) {
                indexView.setCount(galleryAdapter.getCount());
                indexView.setVisibility(View.VISIBLE);
            } else {
                indexView.setVisibility(View.GONE);
            }
            gallery.setAdapter(galleryAdapter);
        } else {
            if (galleryLayout != null) {
                galleryLayout.setVisibility(View.GONE);
            }
        }
        if (listviewAdapter != null && listviewAdapter.getCount() > 0) {
            // With 20 rows or fewer, the ListView is looked up and given the adapter. With more
            // rows, the adapter is only notified of the change.
            if (listviewAdapter.getCount() > 20) {
                listviewAdapter.notifyDataSetChanged();
            } else {
                listview = (ListView) findViewById(R.id.listview);
                listview.setAdapter(listviewAdapter);
            }
            // The listeners are set again on each call, and each new one replaces the previous
            // one.
            setListViewListener();
        }
    }

    private void nextPage() {
        // pageIndex is raised before the request, so the first call asks for page "1" of the
        // selected tab. Setting isLoading right after blocks duplicate requests from repeated idle
        // scroll events.
        if (!isLoading) {
            pageIndex++;
            new TypeTabGalleryPageTask(this, currentTabId, false).execute(tabs.get(currentTabId - 1).url, pageIndex + "");
            isLoading = true;
        }
    }

    private void forward(GoodsModel next) {
        // The inherited model's moduleType picks the detail screen: 1 opens goods details and any
        // other value opens coupon details. In both cases the chosen item goes in the "model"
        // extra.
        if (model.moduleType == 1) {// 商品详情
            Intent intent = new Intent(Goods_Tab_Gallery_ListView.this, Goods_Detial.class);
            intent.putExtra("model", next);
            startActivity(intent);
        } else {// 优惠券详情
            Intent intent = new Intent(Goods_Tab_Gallery_ListView.this, Coupon_Detial.class);
            intent.putExtra("model", next);
            startActivity(intent);
        }
    }

    private void setGalleryListener() {
        // Selecting a gallery item shows its name in tipText and moves the index dots; clicking
        // one opens its detail screen.
        gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tipText.setText(galleryAdapter.getItem(position).name);

                indexView.setCurrentIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsModel next = galleryAdapter.getItem(position);
                forward(next);
            }
        });
    }

    private void setListViewListener() {
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsModel next = listviewAdapter.getItem(position);
                forward(next);
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // For example, firstVisibleItem 15 with 5 rows visible gives 19, which
                // onScrollStateChanged compares with the row count.
                lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling stops with the final item visible. For
                // example, 20 items and last visible index 19.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibileItem + 1 == listviewAdapter.getCount()) {
                    nextPage();
                }

            }
        });
    }
}
