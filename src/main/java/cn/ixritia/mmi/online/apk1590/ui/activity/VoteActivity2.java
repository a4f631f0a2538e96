/*
 * Shows one vote passed in through the intent, fetches its current items and the user's status
 * from the server, and builds one row per item inside a LinearLayout. While voting is open each
 * row gets a checkbox, and the checkbox listener limits how many can be checked and keeps the
 * description text and submit button in step. Once the user has voted or the end time has passed,
 * each row instead shows a bar and a vote count scaled against the largest count. Submitting posts
 * the chosen item ids, may open a login dialog, and reloads everything through refreshDisplay, the
 * only place that sets status and items.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.VoteItemModel;
import cn.ixritia.mmi.online.apk1590.model.VoteModel;
import cn.ixritia.mmi.online.apk1590.module.task.VoteResultTask;
import cn.ixritia.mmi.online.apk1590.ui.dialog.LoginDialog;
import cn.ixritia.mmi.online.framework.manager.DisplayManager;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class VoteActivity2 extends BaseActivityFull {
	private static final String DEBUG_TAG = "VoteActivity2";

	/**
	 * Used as raw pixels, not dp, for row padding, the bar's top margin, the gap before the count
	 * text and twice in the bar length sum.
	 */
	private static final int MARGIN_LEFT = 8;
	// 动态创建控件时使用的ID基数
	private static final int BASE_ID = 128;// 0x000000 80
	/**
	 * Checkbox, name and index ids are these bases plus the item position, and row ids are BASE_ID
	 * plus the position; since the bases are 128 apart, ids stay distinct for up to 128 items.
	 */
	private static final int CHECK_BOX_ID = 256;// 0x000001 00
	private static final int VOTE_NAME_ID = 384;// 0x000001 80
	private static final int VOTE_INDEX_ID = 512;// 0x000002 00
	/**
	 * Every row's bar gets this same id, which works because RelativeLayout resolves its rules
	 * only among the children of its own row.
	 */
	private static final int PERCENT_BAR_ID = 64;// 0x000000 40

	/**
	 * Its layout params are cast to RelativeLayout.LayoutParams in getPercentageLength, so it must
	 * sit directly in a RelativeLayout.
	 */
	private LinearLayout mLinearLayout;
	// 用于保存所有的复选框
	private List<CheckBox> boxes;
	/**
	 * Assigned in initView, so it is null until the first successful load.
	 */
	private Resources resources;
	private View submitLayout;

	// 投票说明
	private TextView voteDescription;
	private TextView voteName;

	private Button mBtnLeft;
	private View btnSubmit;

	private VoteModel mVoteModel;

	// 当前投票状态：-1、0 可以投票，1 已经投过票了，2 投票时间已过
	private int status = -2;
	/**
	 * Replaced on each successful refresh; position i pairs with row i and with boxes.get(i) in
	 * getSelectedIds.
	 */
	private List<VoteItemModel> items;
	/**
	 * The submit button is wired to this listener in initSubmitLayout; submit passes the vote id
	 * and the comma-joined item ids as the task's two parameters.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_vote_submit:
				// 提交投票信息
				new VoteSubmitTask().execute(String.valueOf(mVoteModel.id),
						getSelectedIds());
				break;
			}
		}
	};

	private class VoteSubmitTask extends AsyncTask<String, Void, String> {

		@Override
		public String doInBackground(String... params) {
			String result = null;
			// The item ids come from getSelectedIds and are appended as is; the session id is read
			// from PropertyManager at request time.
			String url = UrlHold.ROOT_URL + "/vote/action.view?vote_id="
					+ params[0] + "&item_id=" + params[1]
					+ "&sessionid="
					+ PropertyManager.getInstance().getSessionID();
			try {
				result = new HttpProxy().httpPostContent(url);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Stays null when the request throws, and onPostExecute then does nothing.
			return result;
		}

		@Override
		public void onPreExecute() {
			showProgressDialog();
		}

		@Override
		public void onPostExecute(String reply) {
			dismiss();
			if (null != reply) {
				// A reply starting with "-1" opens the login dialog; after a successful login the
				// status is fetched again with the new session id, but the vote itself is not
				// resubmitted.
				if (reply.startsWith("-1")) {
					LoginDialog loginDialog = new LoginDialog(
							VoteActivity2.this, R.style.DialogTheme);
					loginDialog
							.setOnLoginSuccessListener(new LoginDialog.OnLoginSuccessListener() {

								@Override
								public void onLoginSuccess() {
									VoteResultTask task = new VoteResultTask(
											VoteActivity2.this) {
										@Override
										public void onPostExecute(Boolean result) {
											super.onPostExecute(result);
											// Runs on the UI thread once the status request
											// has finished.
											if (result.booleanValue()) {
												// Only status 1 (already voted) triggers a toast and
												// a full reload; any other status leaves the screen
												// as it is, so the user must submit again.
												int newStatus = getLoginStatus();
												if (newStatus == 1) {
													Toast.makeText(
															VoteActivity2.this,getResources().getString(R.string.vote_already),Toast.LENGTH_LONG)
															.show();
													refreshDisplay();
												}
											}
										}
									};
									task.execute(mVoteModel.url
											+ "&sessionid="
											+ PropertyManager.getInstance()
													.getSessionID());

								}

							});
					loginDialog.show();
				} else if (reply.startsWith("0")) {
					// 投票失败
					Toast.makeText(VoteActivity2.this, getResources().getString(R.string.vote_submit_error),Toast.LENGTH_LONG).show();
				} else if (reply.startsWith("1")) {
					// 投票成功，刷新投票数据
					Toast.makeText(VoteActivity2.this, getResources().getString(R.string.vote_submit_success),Toast.LENGTH_LONG).show();
					// Reload items and status from the server so the table reflects the new
					// counts.
					refreshDisplay();
				}
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vote2);
		((TextView)findViewById(R.id.title)).setText("投票");
		mLinearLayout = (LinearLayout) findViewById(R.id.table);

		voteDescription = (TextView) findViewById(R.id.vote_description);
		voteName = (TextView) findViewById(R.id.vote_name);
		mBtnLeft = (Button) findViewById(R.id.btn_left);
		mBtnLeft.setOnClickListener(clickListener);

		submitLayout = findViewById(R.id.vote_submit);
		btnSubmit = findViewById(R.id.btn_vote_submit);
		// refreshDisplay reads mVoteModel.url, so the activity needs this extra to be present.
		mVoteModel = getIntent()
				.getParcelableExtra("votemodel");
		if (null != mVoteModel) {
			voteName.setText(mVoteModel.title);
		}
		// Until this first load completes, status stays -2 and no rows exist.
		refreshDisplay();
	}

	private boolean isExpired(VoteModel vote) {
		// Parsed in the device's default time zone, with minute precision.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date current = new Date();
		try {
			Date endTime = sdf.parse(vote.end_time);
			// 计算投票是否过期了
			if (current.after(endTime))
				return true;
			else
				return false;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only when end_time cannot be parsed, so such a vote counts as expired.
		return true;
	}

	private String getPercentage(int voted) {
		// Percent style multiplies by 100 and shows exactly one decimal, e.g. 1 of 3 votes formats
		// as 33.3%.
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		// With no votes at all it formats 0 instead of dividing by zero.
		if (mVoteModel.num == 0)
			return nf.format(0);
		else
			return nf.format((double) voted / mVoteModel.num);
	}

	private void initName(RelativeLayout parent, VoteItemModel item,
			int location, int modelStatus) {

		// Checkboxes exist only while voting is open; they are appended in row order so boxes
		// index i matches items.get(i).
		if (modelStatus == -1 || modelStatus == 0) {
				if (boxes == null)
					boxes = new ArrayList<CheckBox>();
				CheckBox box = new CheckBox(this);
				// 设置CheckBox的样式
				box.setButtonDrawable(R.drawable.checkbox_selector);
				box.setId(location + CHECK_BOX_ID);
				Log.i("PaddingLeft", "=" + box.getPaddingLeft());
				box.setOnCheckedChangeListener(mOnCheckedChangeListener);
				RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				parent.addView(box, checkBoxParams);
				boxes.add(box);

		}
		TextView index = new TextView(this);
		index.setId(location + VOTE_INDEX_ID);
		TextView voteNameTextView = new TextView(this);
		voteNameTextView.setId(location + VOTE_NAME_ID);
		RelativeLayout.LayoutParams indexParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The index sits right of the checkbox on its baseline while voting is open, otherwise at
		// the row's left edge.
		if (modelStatus == 0 || modelStatus == -1) {
			indexParams.leftMargin = 0;
			indexParams.addRule(RelativeLayout.ALIGN_BASELINE, location
					+ CHECK_BOX_ID);
			indexParams.addRule(RelativeLayout.RIGHT_OF, location
					+ CHECK_BOX_ID);
		} else {
			indexParams.leftMargin = 0;
			indexParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		index.setTextSize(16);
		index.setTextColor(resources.getColor(android.R.color.black));
		// 需要保证index和voteName在同一行,并且大小一样
		index.setText((location + 1) + ". ");

		voteNameTextView.setTextSize(16);
		voteNameTextView.setTextColor(resources.getColor(android.R.color.black));
		voteNameTextView.setText(item.value);
		// Measured with the name view's paint, which has the same text size as the index view, so
		// this is the index label's width.
		float indexLen = voteNameTextView.getPaint().measureText(
				(location + 1) + ". ");
		// Running maxima over all rows feed getPercentageLength and the bar scale; selectnum must
		// parse as an int or this throws NumberFormatException.
		maxVoted = Math.max(maxVoted, Integer.parseInt(item.selectnum));
		maxNameLength = Math.max(maxNameLength, indexLen);
		Log.i(DEBUG_TAG, (location + 1) + ".长度=" + indexLen);
		parent.addView(index, indexParams);

		RelativeLayout.LayoutParams voteNameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The name follows the index on the same baseline, so a bar placed below and left-aligned
		// with the name starts after the number.
		voteNameParams.addRule(RelativeLayout.RIGHT_OF, location + VOTE_INDEX_ID);
		voteNameParams.addRule(RelativeLayout.ALIGN_BASELINE, location
				+ VOTE_INDEX_ID);
		parent.addView(voteNameTextView, voteNameParams);
	}

	/**
	 * Counts checked boxes on every change and enforces the vote type: type 1 acts like radio
	 * buttons, any other type is the maximum number of picks.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			alreadyChecked = 0;
			for (CheckBox box : boxes) {
				if (box.isChecked())
					alreadyChecked++;
			}
			if (mVoteModel.type == 1) {
				if (isChecked) {
					// Unchecking the others fires this listener again for each box that changes,
					// and those nested calls recount; e.g. box 0 checked, user checks box 2: the
					// outer count is 2, the nested call after unchecking box 0 sets it to 1.
					int id = buttonView.getId();
					for (CheckBox box : boxes) {
						if (box.getId() != id)
							box.setChecked(false);
					}
				}
			} else {
				// For type 3, the third check makes every unchecked box unclickable; unchecking
				// one drops the count to 2 and re-enables them, while checked boxes always stay
				// clickable.
				if (alreadyChecked >= mVoteModel.type)
					setRestBoxClickable(false);
				else
					setRestBoxClickable(true);
			}
			refreshVoteDescription();
		}
	};
	/**
	 * Pixel length given to the row with the most votes; set in initTable before any initPercent
	 * call.
	 */
	private float maxVotePercentageLength;
	// 根据序号文本的长度，确定percent的最大长度
	private float maxNameLength;
	private int maxVoted;

	private void setRestBoxClickable(boolean clickable) {
		for (CheckBox box : boxes) {
			if (!box.isChecked()) {
				box.setClickable(clickable);
			}
		}
	}

	// 获取百分比指示条的最大长度
	private float getPercentageLength() {
		TextView textView = new TextView(this);
		textView.setTextSize(13);
		textView.setTextColor(resources.getColor(android.R.color.black));
		// The label for maxVoted is taken as the widest count text, so its width is reserved
		// beside the bars.
		textView.setText(maxVoted + "票，" + getPercentage(maxVoted));
		float textViewPreferredWidth = textView.getPaint().measureText(
				textView.getText().toString());
		// Example: a 480 px screen, side margins 10 and 10, widest index 30 px and label 70 px
		// give 480 - 20 - 16 - 30 - 70 = 344 px.
		float len = DisplayManager.getInstance(VoteActivity2.this)
				.getMetrics().widthPixels - ((RelativeLayout.LayoutParams) mLinearLayout
				.getLayoutParams()).leftMargin
				- ((RelativeLayout.LayoutParams) mLinearLayout
						.getLayoutParams()).rightMargin
				- MARGIN_LEFT * 2 - maxNameLength - textViewPreferredWidth;
		Log.i(DEBUG_TAG, "百分比指示条最大长度=" + len);

		return len;
	}

	private void initPercent(RelativeLayout parent, VoteItemModel item,
			int position) {
		TextView percent = new TextView(this);
		percent.setId(PERCENT_BAR_ID);
		percent.setBackgroundResource(R.drawable.vote_percent);
		percent.setGravity(Gravity.RIGHT);
		percent.setPadding(0, 3, 4, 3);
		percent.setLines(1);
		// Example: 5 votes with maxVoted 20 and a 344 px length give (5/20)*344 = 86 px; when
		// maxVoted is 0 the float division yields NaN and the cast gives 0.
		int width = (int) ((Float.parseFloat(item.selectnum) / maxVoted) * maxVotePercentageLength);
		Log.i(DEBUG_TAG, "百分比长度=" + width);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, LayoutParams.WRAP_CONTENT);
		// 设置百分条和文字的显示规则
		params.addRule(RelativeLayout.BELOW, position + VOTE_NAME_ID);
		params.addRule(RelativeLayout.ALIGN_LEFT, position + VOTE_NAME_ID);
		params.topMargin = MARGIN_LEFT;
		percent.setTextSize(14);
		percent.setTextColor(resources.getColor(android.R.color.black));

		TextView percentText = new TextView(this);
		percentText.setTextSize(13);
		percentText.setTextColor(resources.getColor(android.R.color.black));
		percentText.setText(item.selectnum + "票，"
				+ getPercentage(Integer.parseInt(item.selectnum)));
		RelativeLayout.LayoutParams percentTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The count text follows the bar on its baseline, MARGIN_LEFT pixels to its right.
		percentTextParams.addRule(RelativeLayout.ALIGN_BASELINE, PERCENT_BAR_ID);
		percentTextParams.addRule(RelativeLayout.RIGHT_OF, PERCENT_BAR_ID);
		percentTextParams.leftMargin = MARGIN_LEFT;
		parent.addView(percent, params);
		parent.addView(percentText, percentTextParams);

	}

	/**
	 * Recomputed by the checkbox listener and read by refreshVoteDescription for the remaining
	 * picks and the submit button state.
	 */
	private int alreadyChecked;

	// 初始化投票表格
	private void initTable(int modelStatus) {
		// 先清除之前的数据
		mLinearLayout.removeAllViews();
		// Row i gets id BASE_ID + i so the second pass can find it again with findViewById.
		for (int i = 0; i < items.size(); i++) {

			RelativeLayout parent = new RelativeLayout(this);
			parent.setId(BASE_ID + i);
			parent.setPadding(0, MARGIN_LEFT, 0, MARGIN_LEFT);
			VoteItemModel item = items.get(i);
			initName(parent, item, i, modelStatus);

			mLinearLayout.addView(parent, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);

		}

		// 先调用了initName()方法，这样才能正确地求出maxVotePercentageLength
		if (modelStatus == 0 || modelStatus == -1) {
			// Open votes show only names and checkboxes, no result bars.
			return;
		} else {
			// Must follow the first loop, because initName fills maxVoted and maxNameLength, which
			// this length depends on.
			maxVotePercentageLength = getPercentageLength();
			// 填写百分比数据
			for (int i = 0; i < items.size(); i++) {
				RelativeLayout parent = (RelativeLayout) mLinearLayout
						.findViewById(BASE_ID + i);
				VoteItemModel item = items.get(i);
				initPercent(parent, item, i);
			}
		}
	}

	private void initSubmitLayout(int modelStatus) {
		// Statuses outside -1 to 2, such as the initial -2, leave the visibility unchanged.
		btnSubmit.setOnClickListener(clickListener);
		switch (modelStatus) {
		case -1:
		case 0:
			submitLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
		case 2:
			submitLayout.setVisibility(View.GONE);
			break;
		}
	}

	// 判断当前状态，初始化当前的vote界面
	private void initView(int modelStatus) {
		resources = getResources();
		switch (modelStatus) {
		case -1:
		case 0:
			refreshVoteDescription();
			break;
		case 1:
			voteDescription.setText(R.string.vote_description_3);
			break;
		case 2:
			voteDescription.setText(R.string.vote_description_2);
			break;
		}
		// The table is built before the submit layout; both use the same status.
		initTable(modelStatus);
		initSubmitLayout(modelStatus);

	}

	/**
	 * Joins the ids of checked items with commas, e.g. boxes 0 and 2 checked with ids 11 and 13
	 * give "11,13"; with none checked it returns an empty string.
	 */
	private String getSelectedIds() {
		String selectedIds = "";
		int selectedCount = 0;
		for (int i = 0; i < boxes.size(); i++) {
			CheckBox box = boxes.get(i);
			if (box.isChecked()) {
				if ( selectedCount == 0)
					selectedIds += items.get(i).id;
				else
					selectedIds += "," + items.get(i).id;
				selectedCount++;
			}
		}
		return selectedIds;
	}

	private int getDaysLeft(VoteModel vote) {
		// Whole days left, truncated toward zero: 2 days and 5 hours gives 2, under a day gives 0,
		// a past end time gives 0 or less, an unparsable one gives 0.
		int days = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date endTime = sdf.parse(vote.end_time);
			// 计算投票截至时间还剩多少天
			days = (int) ((endTime.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}

	private void refreshDisplay() {
		// getLoginStatus and getData are read only after the task reports success.
		VoteResultTask voteResult = new VoteResultTask(this) {
			@Override
			public void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Runs on the UI thread once the request has completed. The view is rebuilt only
				// when the task reports success, and on failure the previous state stays as it was.
				if (result.booleanValue()) {
					status = getLoginStatus();
					items = getData();

					// An expired vote becomes status 2 unless the user has already voted, in which
					// case status 1 and its message are kept.
					if (isExpired(mVoteModel) && status != 1) {
						status = 2;
					}
					initView(status);

				}
			}
		};
		voteResult.execute(mVoteModel.url + "&sessionid="
				+ PropertyManager.getInstance().getSessionID());
	}

	private void refreshVoteDescription() {
		int days = getDaysLeft(mVoteModel);
		String format = resources.getString(R.string.vote_description);
		// The format gets the days left and the picks still allowed; a type 3 vote with one box
		// checked gives 2.
		String text = String.format(format, days, mVoteModel.type
				- alreadyChecked);

		voteDescription.setText(text);

		// Submitting requires at least one checked box.
		if (alreadyChecked == 0) {
			btnSubmit.setEnabled(false);
		} else {
			btnSubmit.setEnabled(true);
		}
	}
}
