/*
 * Shows a list of vote topics and opens a topic's screen when one is tapped. Each resume requests
 * the topics with a VoteTask. onDownloadSuccess stores the result and rebuilds the rows by hand
 * inside a LinearLayout. Each row's view id encodes its position, which the shared click listener
 * uses to find the VoteModel it sends to VoteActivity2. Rows are greyed and marked when isExpired
 * finds that the topic's end time has passed.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.model.BaseModel;
import cn.ixritia.mmi.online.apk1590.model.VoteModel;
import cn.ixritia.mmi.online.apk1590.module.task.VoteTask;
import cn.ixritia.mmi.online.apk1590.ui.listener.OnDownloadSuccessListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VoteActivity extends BaseActivity implements OnDownloadSuccessListener {
	private Button btnRight;
	private Button btnLeft;
	private TextView subjectCount;
	private LinearLayout container;
	private View noVote;
	/**
	 * Added to a row's position to form its view id, and subtracted again on click: row 3 gets id
	 * 35 and maps back to position 3.
	 */
	private static final int BASE_ID = 32;
	private List<BaseModel> data;
	/**
	 * Read once when the activity is constructed. It turns the 1dp row gap into pixels.
	 */
	private float density = AppContext.getInstance().metrics.density;
    protected static final String KEY = "cn.ixritia.mmi.online.apk1590.parcelable";


	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The position comes from the clicked view's id, so data must still hold the list the
			// rows were built from.
			int position = v.getId() - BASE_ID;
			VoteModel model = (VoteModel) data.get(position);
			Intent intent = new Intent(VoteActivity.this,VoteActivity2.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("votemodel",model);
			startActivity(intent);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vote);
		TextView mTitle = (TextView) findViewById(R.id.title);
		btnLeft = (Button) findViewById(R.id.btn_left);
		container = (LinearLayout) findViewById(R.id.container);
		subjectCount = (TextView) findViewById(R.id.count);
		noVote = findViewById(R.id.no_vote);
		if (showBackBtn == 0) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeSoftKeyboard();// 关闭任何手机键盘
					AppContext.getInstance().getTab(TAB_INDEX).backProgress();

				}
			});
		} else {
			btnLeft.setVisibility(View.GONE);
		}

		// The title always comes from the inherited model's name.
		mTitle.setText(model.name);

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

	@Override
	public void onDownloadSuccess(List<BaseModel> data) {
		this.data = data;
		initView();

	}

	private void initData() {
		// Runs on every resume, so the topic list is fetched again each time the screen reappears.
		new VoteTask(this, this, new VoteModel()).execute("/vote/topics.view?site=" + Contact.CID);
	}

	private void initView() {
		if (data == null || data.size() == 0) {
			container.setVisibility(View.GONE);
			subjectCount.setVisibility(View.GONE);
			noVote.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.VISIBLE);
			subjectCount.setVisibility(View.VISIBLE);
			noVote.setVisibility(View.GONE);
			subjectCount.setText(String.format(getResources().getString(R.string.vote_model_count), data.size()));

			// Removes old rows first, because each resume downloads and rebuilds the list again.
			container.removeAllViews();
			for (int i = 0; i < data.size(); i++) {
				VoteModel model = (VoteModel) data.get(i);

				initItemView(container, model, i);
				// Style 1 puts a 1-pixel-high separator between rows, with none after the last
				// row.
				if (Contact.style == 1) {
					if (i < data.size() - 1) {
						ImageView view = new ImageView(this);
						view.setBackgroundResource(R.drawable.list_separator);
						container.addView(view, LinearLayout.LayoutParams.FILL_PARENT, 1);
					}
				}
			}

		}
	}

	@SuppressWarnings("deprecation")
	private void initItemView(LinearLayout container, VoteModel model, int position) {
		View view = getLayoutInflater().inflate(R.layout.item_list_vote, null);
		view.setId(BASE_ID + position);
		view.setOnClickListener(itemClickListener);
		TextView count = (TextView) view.findViewById(R.id.vote_count);
		TextView vote_name = (TextView) view.findViewById(R.id.vote_name);
		ImageView vote_expired = (ImageView) view.findViewById(R.id.vote_expired);
		if (isExpired(model)) {
			count.setTextColor(getResources().getColor(R.color.text_vote_light));
			vote_name.setTextColor(getResources().getColor(R.color.text_vote_light));
			vote_expired.setVisibility(View.VISIBLE);
		} else {
			count.setTextColor(getResources().getColor(R.color.text_vote_dark));
			vote_name.setTextColor(getResources().getColor(R.color.text_vote_dark));
			vote_expired.setVisibility(View.GONE);
		}

		count.setText(String.format(getResources().getString(R.string.vote_count), model.num));
		vote_name.setText(model.title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Style 0 separates rows with a 1dp top margin on every row but the first. Style 1 uses
		// 5-pixel side margins instead, not scaled by density.
		if (Contact.style == 0) {
			if (position != 0) {
				lp.topMargin = (int) (1 * density);
			}
		}else if(Contact.style==1){
			lp.leftMargin=5;
			lp.rightMargin=5;
		}
		container.addView(view, lp);
	}

	private boolean isExpired(VoteModel model) {
		// Starts as true, so an end_time that fails to parse with the yyyy-MM-dd HH:mm pattern
		// counts as expired. Otherwise the topic is expired once the current time is after its end
		// time.
		boolean expired = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String endTime = model.end_time;
		Date currentTime = new Date();
		Date endDate = null;
		try {
			endDate = sdf.parse(endTime);
			expired = currentTime.after(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return expired;
	}

    @Override
    protected void onResume() {
        // Starts the request before the superclass resume; the rows themselves are built in
        // onDownloadSuccess.
        initData();
        super.onResume();
    }
}
