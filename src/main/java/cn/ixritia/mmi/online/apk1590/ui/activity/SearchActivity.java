/*
 * Lets the user type a keyword under a goods or a coupon tab, then opens SearchResultActivity with
 * the keyword and the chosen tab. initView looks up the views and sets the initial goods hint.
 * setListener wires the tabs and the keyboard action. changeTab flips isCouponSelected together
 * with the tab styling and hint. The search button and the keyboard action both end in search,
 * which rejects blank input.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;

public class SearchActivity extends BaseActivity {

    private Button btnLeft;
    private Button btnRight;
    private View btnSearch;
    private EditText searchField;
    private TextView tabGoods;
    private TextView tabCoupon;
    private Resources resources;
    /**
     * False selects goods; this matches the initial goods hint set in initView, and only changeTab
     * flips it.
     */
    private boolean isCouponSelected;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    SearchActivity.this.closeSoftKeyboard();
                    // Closes the soft keyboard, then hands back navigation to the tab at TAB_INDEX
                    // held by AppContext rather than calling finish here.
                    AppContext.getInstance().getTab(TAB_INDEX).backProgress();
                    break;
                case R.id.search:
                    search(null);
                    break;
                case R.id.tab_goods:
                    if (isCouponSelected) {
                        changeTab();
                    }
                    break;
                case R.id.tab_coupon:
                    if (!isCouponSelected) {
                        changeTab();
                    }
                    break;
            }
        }

    };

    /**
     * Only the tab styling and the hint follow the mode; any text already typed stays in the
     * field.
     */
    private void changeTab() {
        if (isCouponSelected) {
            tabGoods.setBackgroundResource(R.drawable.search_tab_down);
            tabGoods.setTextColor(resources.getColor(R.color.black));

            tabCoupon.setBackgroundResource(R.drawable.search_tab_up);
            tabCoupon.setTextColor(resources.getColor(R.color.white));

            searchField.setHint(resources.getString(R.string.search)
                    + resources.getString(R.string.goods));
            isCouponSelected = false;
        } else {
            tabGoods.setBackgroundResource(R.drawable.search_tab_up);
            tabGoods.setTextColor(resources.getColor(R.color.white));

            tabCoupon.setBackgroundResource(R.drawable.search_tab_down);
            tabCoupon.setTextColor(resources.getColor(R.color.black));

            searchField.setHint(resources.getString(R.string.search)
                    + resources.getString(R.string.coupon));
            isCouponSelected = true;
        }
    }

    private void initView() {
        this.resources = getResources();
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.search);

        btnLeft = (Button) this.findViewById(R.id.btn_left);
        // Only a showBackBtn of 0 shows the back button and attaches its listener; any other value
        // removes it from the layout with no listener.
        if (showBackBtn == 0) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(clickListener);
        } else {
            btnLeft.setVisibility(View.GONE);
        }

        btnRight = (Button) this.findViewById(R.id.btn_right);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setBackgroundResource(R.drawable.start_sdk_up);
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppContext.getInstance().startCs();
            }
        });

        this.findViewById(R.id.right_btn_split_line).setVisibility(View.VISIBLE);

        tabGoods = (TextView) this.findViewById(R.id.tab_goods);
        tabCoupon = (TextView) this.findViewById(R.id.tab_coupon);
        searchField = (EditText) this.findViewById(R.id.editText1);
        searchField.setHint(resources.getString(R.string.search) + resources.getString(R.string.goods));
        btnSearch = this.findViewById(R.id.search);
        btnSearch.setOnClickListener(clickListener);
    }

    /**
     * A null v means the search button was pressed, so the search field is read. Blank or
     * whitespace-only input shows a toast and leaves the field as it is. Otherwise the field is
     * cleared, and the untrimmed keyword plus the tab mode go as extras to SearchResultActivity,
     * started with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void search(TextView v) {
        if (v == null) {
            v = searchField;
        }

        String text = v.getText().toString();
        if (text == null || text.trim().length() <= 0) {
            Toast.makeText(SearchActivity.this, R.string.search_input, Toast.LENGTH_SHORT).show();
            return;
        }

        v.setText("");

        startActivity(new Intent(SearchActivity.this, SearchResultActivity.class).putExtra("isCouponSelected", isCouponSelected).putExtra("keyword", text).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void setListener() {
        tabGoods.setOnClickListener(clickListener);
        tabCoupon.setOnClickListener(clickListener);
        // Every editor action runs search, whatever actionId is, and is consumed by returning
        // true.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v);
                return true;
            }
        });
    }

    /**
     * The layout must be set before initView looks up views, and initView must run before
     * setListener uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_search);

        initView();
        setListener();
    }

}
