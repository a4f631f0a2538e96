/*
 * Shows a paged list of the user's consultation entries, in the same way as the comment list. The
 * launching Intent supplies the count and the URL of the first page, and each download result goes
 * through onDownloadSuccess into initView. The first non-null result creates the adapter and also
 * attaches the scroll listener. Later results are appended, and nextPage fetches the page after
 * the id of the last loaded entry. isLoading blocks requests while one is running and after a page
 * shorter than 20 has arrived.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.BaseModel;
import cn.ixritia.mmi.online.apk1590.model.ConsultModel;
import cn.ixritia.mmi.online.apk1590.module.task.InfoCenterTask;
import cn.ixritia.mmi.online.apk1590.ui.adapter.ConsultAdapter;
import cn.ixritia.mmi.online.apk1590.ui.listener.OnDownloadSuccessListener;

import java.util.List;

/***
 * 咨询 用户文章咨询列表
 */
public class ConsultActivity extends BaseActivityFull
    implements
        OnDownloadSuccessListener {

  private Button btnLeft;
  private int consultCount;
  private String consultUrl;
  private boolean isLoading = false;

  private ListView mListView;
  private View noConsult;
  private ConsultAdapter adapter;
  private int lastVisibileItem;
  private int lastId;

  private void handleIntent() {
    Intent i = getIntent();
    // The extra names are the ones InfoCenterActivity uses when it opens this screen from its
    // consult item.
    consultCount = i.getIntExtra("feedbackCount", 0);
    consultUrl = i.getStringExtra("feedbackUrl");
    if (consultUrl != null) {
      new InfoCenterTask(this, this, new ConsultModel()).execute(consultUrl);
    }
  }

  private void initView(List<BaseModel> data) {
    if (data != null) {

      if (adapter == null) {
        adapter = new ConsultAdapter(this, data);
        mListView.setAdapter(adapter);

        // The listener is attached only once the first non-null result has arrived, so adapter is
        // never null inside it, and no paging happens before that first page.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibileItem + 1 == adapter.getCount()) {
              Log.d("setOnScrollListener", "onScrollStateChanged");
              nextPage();
            }
          }

          @Override
          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
              int totalItemCount) {
            // The last visible index is recorded so the idle check can compare it with the adapter
            // size. For example, rows 10 to 19 of 20 give 19, and 19 + 1 == 20 triggers nextPage.
            lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
          }
        });
      } else {
        adapter.getData().addAll(data);
        adapter.notifyDataSetChanged();
      }

      // 返回不足一页时不再加载下一页
      if (data.size() < 20) {
        // If fewer than 20 items arrive, the flag stays set and no more pages are requested. An
        // empty first page also sets it, so nextPage never indexes an empty list.
        isLoading = true;
      } else {
        isLoading = false;
      }
      // 判断展示界面
      if (adapter.getData().size() == 0) {
        noConsult.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
      } else {
        noConsult.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * 下一页咨询
   */
  private void nextPage() {
    if (!isLoading) {
      lastId = ((ConsultModel) adapter.getData().get(adapter.getData().size() - 1)).id;
      // Paging is keyed by the id of the last loaded entry, appended to consultUrl with "&".
      new InfoCenterTask(this, this, new ConsultModel()).execute(consultUrl + "&id=" + lastId);
      // Setting the flag after the request starts stops repeated bottom-of-list idle events from
      // sending duplicate requests.
      isLoading = true;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_comment_consult);
    handleIntent();

    TextView text = (TextView) findViewById(R.id.title);
    text.setText(String.format(getResources().getString(R.string.title_consult), consultCount));
    btnLeft = (Button) findViewById(R.id.btn_left);
    // 返回按钮
    btnLeft.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    findViewById(R.id.btn_right).setVisibility(View.GONE);

    mListView = (ListView) findViewById(R.id.listView1);
    noConsult = findViewById(R.id.no_content);
    ((TextView) noConsult.findViewById(R.id.text_no_content)).setText(R.string.no_consult);
  }

  @Override
  public void onDownloadSuccess(List<BaseModel> data) {
    initView(data);
  }
}
