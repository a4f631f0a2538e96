/*
 * Builds the user centre screen: a column of rows for notifications, orders, comments, consults
 * and addresses, plus a sign-out row. All the rows share one click listener, which opens the
 * matching screen. onCreate starts InfoCenterTask, which fetches user info with the stored user id
 * and session id and saves the counts and URLs into fields. Those fields are later passed as
 * Intent extras to NotificationActivity, CommentActivity and ConsultActivity. initView runs once
 * with default values and again after a successful fetch. onResume shows or hides the sign-out row
 * from the global login flag, and signing out clears the stored session and opens LoginActivity.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.module.order.MyOrders;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoCenterActivity extends BaseActivity {

  private RelativeLayout signOutLayout;

  /**
   * This URL and the other URL fields stay null until the fetch succeeds. A child screen opened
   * before that gets null, and CommentActivity and ConsultActivity then skip their download.
   */
  private String msgUrl;
  private int orderCount;
  private int commentCount;
  private String commentUrl;
  private int feedbackCount;
  private String feedbackUrl;


  private Button btnLeft, btnRight;
  private View notificationView, orderView, commentView, consultView, addressView, signOutView;


  private void initData() {
    new InfoCenterTask().execute();
  }

  /**
   * A count of 0 hides the badge; orderCount 3, for example, shows "3". The row gets the shared
   * listener, so its view id must match one of that listener's cases.
   */
  private void initItem(View item, int iconRes, String text, int count) {
    ImageView img = (ImageView) item.findViewById(R.id.img_left);
    TextView textView = (TextView) item.findViewById(R.id.text);
    TextView countView = (TextView) item.findViewById(R.id.count);

    img.setImageResource(iconRes);
    textView.setText(text);
    countView.setText(count + "");
    countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    item.setOnClickListener(mOnClickListener);
  }

  /**
   * Only the order row shows a fetched count. The other rows pass 0, so their badges stay hidden
   * even though commentCount and feedbackCount are fetched.
   */
  private void initView() {
    // 通知
    initItem(notificationView, R.drawable.ic_notification, "通知", 0);
    // 订单
    initItem(orderView, R.drawable.ic_order, "我的订单", orderCount);
    // 评论
    initItem(commentView, R.drawable.ic_comment, "我的评论", 0);
    // 咨询
    initItem(consultView, R.drawable.ic_consult, "我的咨询", 0);
    // 地址管理
    initItem(addressView, R.drawable.ic_address, "我的地址", 0);
  }

  private View.OnClickListener mOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      switch (v.getId()) {
        // This case only fires when onCreate wired the back button, which happens when showBackBtn
        // is 0. Going back goes through the tab at TAB_INDEX rather than finish.
        case R.id.btn_left:
          closeSoftKeyboard();
          AppContext.getInstance().getTab(TAB_INDEX).backProgress();
          break;
        case R.id.item_notification: // 通知

          intent.setClass(InfoCenterActivity.this, NotificationActivity.class)
              .putExtra("msgUrl", msgUrl).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);

          break;
        case R.id.item_order: // 订单
          Intent ordersIntent = new Intent(InfoCenterActivity.this, MyOrders.class);
          startActivity(ordersIntent);

          break;
        case R.id.item_comment:// 评论
          intent.setClass(InfoCenterActivity.this, CommentActivity.class)
              .putExtra("commentCount", commentCount).putExtra("commentUrl", commentUrl)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          break;
        case R.id.item_consult:// 咨询
          intent.setClass(InfoCenterActivity.this, ConsultActivity.class)
              .putExtra("feedbackCount", feedbackCount).putExtra("feedbackUrl", feedbackUrl)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);

          break;
        case R.id.item_address:// 地址管理
          intent.setClass(InfoCenterActivity.this, MyAddressActivity.class).putExtra("type", 0)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);

          break;
        case R.id.sign_out:
          // 注销
          AppContext.getInstance().setLogin(false);
          showOrHideSignOut();
          PropertyManager pm = PropertyManager.getInstance();
          pm.removeSessionID();
          if (pm.autoLogin()) {
            pm.removeAutoLogin();
          }
          Toast.makeText(InfoCenterActivity.this, "已注销登录!", Toast.LENGTH_SHORT).show();
          initView();
          // tabMore may be null, so its login-dependent content is refreshed only when it exists.
          if (AppContext.getInstance().tabMore != null) {
            AppContext.getInstance().tabMore.addLoginModel();// 刷含有登录的model
          }

          Intent i = new Intent(InfoCenterActivity.this, LoginActivity.class);
          startActivityByGroup(i);

          break;

        default:
          break;
      }
    }
  };

  // 展示或隐藏注销按钮
  private void showOrHideSignOut() {
    if (AppContext.getInstance().isLogin()) {
      signOutLayout.setVisibility(View.VISIBLE);
      // With Contact.style 1, the address row switches between two selector drawables, looked up
      // by name, depending on whether the sign-out row below it is visible.
      if (Contact.style == 1) {
        int id = ResourceUtil.getDrableResourceID(this, "info_center_list_selector_blue");
        addressView.setBackgroundDrawable(getResources().getDrawable(id));
      }
    } else {
      signOutLayout.setVisibility(View.GONE);
      if (Contact.style == 1) {
        int id = ResourceUtil.getDrableResourceID(this, "info_center_list_selector_blue_bottom");
        addressView.setBackgroundDrawable(getResources().getDrawable(id));
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_info_center);

    TextView title = (TextView) findViewById(R.id.title);
    // The title comes from the base class's model when there is one, and from the string resource
    // otherwise.
    title.setText(model != null ? model.name : getString(R.string.info_center_title));
    btnLeft = (Button) findViewById(R.id.btn_left);
    if (showBackBtn == 0) {
      btnLeft.setVisibility(View.VISIBLE);
      btnLeft.setOnClickListener(mOnClickListener);
    } else {
      btnLeft.setVisibility(View.GONE);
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
    // 分割线
    View v = findViewById(R.id.right_btn_split_line);
    v.setVisibility(View.VISIBLE);
    // 通知
    notificationView = findViewById(R.id.item_notification);
    // 订单
    orderView = findViewById(R.id.item_order);
    // 评论
    commentView = findViewById(R.id.item_comment);
    // 咨询
    consultView = findViewById(R.id.item_consult);
    // 地址管理
    addressView = findViewById(R.id.item_address);
    // 注销
    signOutLayout = (RelativeLayout) findViewById(R.id.item_sign_out);
    signOutView = signOutLayout.findViewById(R.id.sign_out);
    signOutView.setOnClickListener(mOnClickListener);

    // The task finishes later, so the initView call below shows zero counts first, and
    // onPostExecute refreshes the rows.
    initData();
    initView();
  }

  class InfoCenterTask extends AsyncTask<Void, Void, Boolean> {

    private boolean isSuccess = false;

    @Override
    protected void onPreExecute() {
      showProgressDialog();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        PropertyManager pm = PropertyManager.getInstance();
        String result = new HttpProxy().httpPostContent(UrlHold.ROOT_URL + "/user/info.view?id="
            + pm.getUserID() + "&sessionid=" + pm.getSessionID());
        if (result == null) {
          isSuccess = false;
          return isSuccess;
        } else if (result.startsWith("-1")) {
          publishProgress();
          isSuccess = false;
          return isSuccess;
        }
        JSONObject obj = new JSONObject(result);
        // The fields are set one at a time. If a later key is missing, the JSONException leaves
        // the earlier fields updated, but isSuccess stays false, so the rows are not refreshed.
        commentCount = obj.getInt("commentCount");
        commentUrl = obj.getString("commentUrl");
        feedbackCount = obj.getInt("feedbackCount");
        feedbackUrl = obj.getString("feedbackUrl");
        msgUrl = obj.getString("msgUrl");
        orderCount = obj.getInt("orderCount");
        isSuccess = true;

      } catch (ClientProtocolException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // The progress dialog is dismissed whether or not the fetch succeeded.
      dismiss();
      if (result) {
        initView();
      }
    }
  }

  @Override
  protected void onResume() {
    // This runs on every return to the screen, so the sign-out row follows login changes made
    // elsewhere, such as in LoginActivity.
    showOrHideSignOut();
    super.onResume();
  }
}
