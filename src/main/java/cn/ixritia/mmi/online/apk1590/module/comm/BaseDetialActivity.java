/*
 * Shared behaviour for goods and coupon detail pages. Subclasses set model, objType, psContainer
 * and publishBtn during onCreate, and each tab switch calls loadList, which cancels the previous
 * list task before starting the next. Result callbacks from the tasks either fill psContainer with
 * adapter rows or replace it with a single tip text. The tag on publishBtn records whether the
 * open tab is comments or questions, and showInputDialog reads it to choose the posting task;
 * after a successful post the same list is reloaded.
 */
package cn.ixritia.mmi.online.apk1590.module.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.module.adapter.AskAdapter;
import cn.ixritia.mmi.online.apk1590.module.adapter.CommentAdapter;
import cn.ixritia.mmi.online.apk1590.module.model.AskModel;
import cn.ixritia.mmi.online.apk1590.module.model.CommModel;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.task.GoodsAskTask;
import cn.ixritia.mmi.online.apk1590.module.task.GoodsCommentTask;
import cn.ixritia.mmi.online.apk1590.module.task.GoodsStoreTask;
import cn.ixritia.mmi.online.apk1590.module.task.PublicAskTask;
import cn.ixritia.mmi.online.apk1590.module.task.PublicCommentTask;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ModuleLoginDialog;

import java.util.List;

/**
 * 商品和优惠券详情页的基类: 进度框, 收藏, 分享, 评论和咨询的列表与发表
 */
public class BaseDetialActivity extends Activity {

	/**
	 * Filled by the subclass from the intent; its id and name go into the tasks and the share
	 * text.
	 */
	protected GoodsModel model;
	/** 对象类型: 1 商品, 2 优惠券 */
	protected int objType = 1;
	/** 评论/咨询/分店列表的容器 */
	protected LinearLayout psContainer;
	/** 发表按钮, 只在可发表的评论或咨询下显示 */
	protected View publishBtn;
	private ProgressDialog progress;
	/** 正在加载的列表; 切换页签时取消, 它的结果不再显示 */
	private AsyncTask<String, ?, ?> listTask;

	public void showProgress(String msg) {
		progress = new ProgressDialog(this);
		progress.setMessage(msg);
		progress.show();
	}

	public void dismiss() {
		if (progress != null) {
			progress.dismiss();
		}
	}

	/**
	 * 评论, 不允许评论时显示提示
	 */
	protected void showComment(int canNotTextId) {
		if (AppContext.getInstance().getSystemConfig().canComment) {
			publishBtn.setVisibility(View.VISIBLE);
			// TRUE marks comment mode for showInputDialog.
			publishBtn.setTag(Boolean.TRUE);
			loadList(new GoodsCommentTask(this), String.valueOf(model.id), String.valueOf(objType), "0", "0");
		} else {
			publishBtn.setVisibility(View.GONE);
			// Passing null cancels whatever list is still loading, so its late result does not
			// replace the tip.
			loadList(null);
			showTip(canNotTextId);
		}
	}

	/**
	 * 咨询, 不允许咨询时显示提示
	 */
	protected void showAsk() {
		if (AppContext.getInstance().getSystemConfig().canAsk) {
			publishBtn.setVisibility(View.VISIBLE);
			publishBtn.setTag(Boolean.FALSE);
			loadList(new GoodsAskTask(this), String.valueOf(model.id), String.valueOf(objType), "0", "0");
		} else {
			publishBtn.setVisibility(View.GONE);
			loadList(null);
			showTip(R.string.can_not_ask_text);
		}
	}

	protected void loadList(AsyncTask<String, ?, ?> task, String... params) {
		if (listTask != null)
			listTask.cancel(false);
		listTask = task;
		if (task != null)
			task.execute(params);
	}

	public void commentDataResult(List<CommModel> data) {
		// null means the load failed; an empty list means nothing has been posted yet.
		if (data == null)
			showTip(R.string.store_page_load_error);
		else if (data.size() == 0)
			showTip(R.string.no_comment);
		else
			fillContainer(new CommentAdapter(this, data));
	}

	public void askDataResult(List<AskModel> data) {
		if (data == null)
			showTip(R.string.store_page_load_error);
		else if (data.size() == 0)
			showTip(R.string.no_consult);
		else
			fillContainer(new AskAdapter(this, data));
	}

	protected void fillContainer(BaseAdapter adapter) {
		// Every row is built at once with no view recycling, since the container is a plain
		// LinearLayout.
		psContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			psContainer.addView(adapter.getView(i, null, psContainer));
	}

	protected void showTip(int textId) {
		psContainer.removeAllViews();
		TextView tip = new TextView(this);
		tip.setText(textId);
		tip.setPadding(20, 20, 20, 20);
		psContainer.addView(tip);
	}

	/**
	 * 发表评论(publishBtn 的 tag 为 true)或咨询
	 */
	protected void showInputDialog() {
		// The tag must already have been set by showComment or showAsk.
		final boolean comment = (Boolean) publishBtn.getTag();
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.detial_page_input_dialog_title).setView(input)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString().trim();
						// Whitespace-only input is dropped without feedback.
						if (text.length() == 0)
							return;
						// Same parameter order for both tasks: object id, object type, object
						// name, text.
						String[] params = { String.valueOf(model.id), String.valueOf(objType), model.name, text };
						if (comment)
							new PublicCommentTask(BaseDetialActivity.this).execute(params);
						else
							new PublicAskTask(BaseDetialActivity.this).execute(params);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public void publishCommentResult(long result) {
		// On success, reloads the comment list.
		if (publishResult(result))
			showComment(R.string.can_not_comm_text);
	}

	public void publishAskResult(long result) {
		if (publishResult(result))
			showAsk();
	}

	private boolean publishResult(long result) {
		// Codes: -1 means not logged in and opens the login dialog, 0 means failure, any other
		// value counts as success; only success returns true.
		if (result == -1) {
			showToast(R.string.order_page_login_tip);
			showLoginDialog(null);
		} else if (result == 0) {
			showToast(R.string.detial_page_publish_error);
		} else {
			showToast(R.string.detial_page_publish_success);
			return true;
		}
		return false;
	}

	protected void store() {
		new GoodsStoreTask(this).execute(String.valueOf(objType), String.valueOf(model.id));
	}

	public void storeResult(long result) {
		// Same result codes as publishResult, but -1 opens the login dialog without a toast.
		if (result == -1)
			showLoginDialog(null);
		else if (result == 0)
			showToast(R.string.detial_page_stroe_error);
		else
			showToast(R.string.store_page_stroe_success);
	}

	protected void showLoginDialog(ModuleLoginDialog.OnLoginSuccessListener listener) {
		// Clears the logged-in flag before asking for login again.
		AppContext.getInstance().setLogin(false);
		ModuleLoginDialog dialog = new ModuleLoginDialog(this, R.style.DialogTheme);
		dialog.setOnLoginSuccessListener(listener);
		dialog.show();
	}

	protected void share(int textId, int titleId) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The string resource takes the object name as its format argument.
		intent.putExtra(Intent.EXTRA_TEXT, getString(textId, model.name));
		startActivity(Intent.createChooser(intent, getString(titleId)));
	}

	protected void showToast(int textId) {
		Toast.makeText(this, getString(textId), Toast.LENGTH_LONG).show();
	}
}
