/*
 * Shows a paged list of the user's comments, loaded from a URL passed in the launching Intent.
 * handleIntent starts the first download, and each result comes back through onDownloadSuccess
 * into initView. initView builds the adapter on the first result and appends to it on later ones.
 * The scroll listener records the last visible row, and when scrolling stops on the final row,
 * nextPage asks for the page after the id of the last loaded comment. isLoading is shared by both
 * paths: it blocks new requests while one is running and after a short page has arrived.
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
import cn.ixritia.mmi.online.apk1590.model.CommentModel;
import cn.ixritia.mmi.online.apk1590.module.task.InfoCenterTask;
import cn.ixritia.mmi.online.apk1590.ui.adapter.UserCommentAdapter;
import cn.ixritia.mmi.online.apk1590.ui.listener.OnDownloadSuccessListener;

import java.util.List;

/***
 * 用户文章评论列表
 */
public class CommentActivity extends BaseActivityFull
    implements
        OnDownloadSuccessListener {

  private Button btnLeft;
  private int commentCount;
  private String commentUrl;
  /**
   * True while a page request is running, or once a page with fewer than 20 items has arrived;
   * nextPage does nothing while it is set.
   */
  private boolean isLoading = false;

  private ListView mListView;
  private View noComment;
  private UserCommentAdapter adapter;
  private int lastVisibileItem;
  private int lastId;

  private void handleIntent() {
    Intent i = getIntent();
    commentCount = i.getIntExtra("commentCount", 0);
    commentUrl = i.getStringExtra("commentUrl");
    // With no URL in the Intent, no request is made and initView never runs.
    if (commentUrl != null) {
      new InfoCenterTask(this, this, new CommentModel()).execute(commentUrl);
    }
  }

  /***
   * 初始化评论列表
   */
  private void initView(List<BaseModel> data) {
    // A null result changes nothing, not even isLoading, so after a null next-page result no
    // further pages are requested.
    if (data != null) {

      if (adapter == null) {
        adapter = new UserCommentAdapter(this, data);
        mListView.setAdapter(adapter);
      } else {
        adapter.getData().addAll(data);
        adapter.notifyDataSetChanged();
      }
      // 返回不足一页时不再加载下一页
      if (data.size() < 20) {
        // For example, a first page of 20 leaves this false, and a following page of 7 sets it
        // true so paging stops. An empty first page also sets it, which keeps nextPage from
        // reading index -1 of an empty list.
        isLoading = true;
      } else {
        isLoading = false;
      }
      // 判断展示界面
      if (adapter.getData().size() == 0) {
        noComment.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
      } else {
        noComment.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * 下一页评论
   */
  private void nextPage() {
    if (!isLoading) {
      lastId = ((CommentModel) adapter.getData().get(adapter.getData().size() - 1)).id;
      // The last loaded id is appended with "&", so it joins the query string already in
      // commentUrl.
      new InfoCenterTask(this, this, new CommentModel()).execute(commentUrl + "&id=" + lastId);
      // Set right after the request starts, so repeated idle events at the bottom start no
      // duplicate request until initView sets the flag again.
      isLoading = true;
    }
  }

  /**
   * 记录最后一个可见item下标,滚动到底部时加载下一页
   */

  private void setListener() {
    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // For example, first visible row 15 with 5 rows on screen gives 19; with 20 items, 19 + 1
        // equals getCount, so the next idle state calls nextPage.
        lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
      }

      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            && lastVisibileItem + 1 == adapter.getCount()) {
          Log.d("setOnScrollListener", "onScrollStateChanged");
          nextPage();
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_comment_consult);
    handleIntent();

    TextView text = (TextView) findViewById(R.id.title);
    // title_comment is a format string filled with the count from the Intent, which is 0 when the
    // extra is absent.
    text.setText(String.format(getResources().getString(R.string.title_comment), commentCount));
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
    noComment = findViewById(R.id.no_content);

    setListener();
  }

  @Override
  public void onDownloadSuccess(List<BaseModel> data) {
    initView(data);
  }
}
