/*
 * Lets the user pick a province and then a city, each from a dialog filled by a server request,
 * and lists the chain shops of that city page by page. SelectAreaTask loads provinces or cities
 * into the shared areaData list, and showChooseDialog stores the chosen province code or city id.
 * The filter button runs ChainShopTaskFull for page 0, which reports back through
 * onDownloadSuccess; that method appends rows and sets isLoading to decide whether a later scroll
 * to the bottom may request the next page. Tapping a row opens BranchDetailActivity2 for that
 * shop.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.BaseModel;
import cn.ixritia.mmi.online.apk1590.model.ChainShopModel;
import cn.ixritia.mmi.online.apk1590.module.model.AreaModel;
import cn.ixritia.mmi.online.apk1590.module.task.ChainShopTaskFull;
import cn.ixritia.mmi.online.apk1590.ui.dialog.SelectAreaDialog;
import cn.ixritia.mmi.online.apk1590.ui.listener.OnDownloadSuccessListener;
import cn.ixritia.mmi.online.framework.cache.SimlpeImageLoader;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class BranchFilterActivity extends BaseActivityFull implements OnDownloadSuccessListener {

	private View chooseProvince;
	private View chooseCity;
	private TextView provinceSelected;
	private TextView citySelected;
	private Button btnLeft;
	private ScrollView scrollView;
	private Button showResult;
	private LinearLayout resultLayout;

	/**
	 * The page that initData requests; it is reset to 0 for each new search and raised by
	 * nextPage.
	 */
	private int pageIndex;
	private int scrollIndex; // 记录滑动次数 获取预判
	private boolean isLoading = true; // 是否正在加载

	private String currentProvince;
	/**
	 * City id sent as the area parameter; -1 means no city has been chosen since the last province
	 * change.
	 */
	private int currentCity = -1;
	private List<AreaModel> areaData;
	/**
	 * All shops received for the current search, page after page; it is null between a new search
	 * and the arrival of its first page.
	 */
	private List<BaseModel> branchData;

	private LinearLayout resultListLayout;

	/**
	 * 滑动到底部后抬起时加载下一页
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only drag movement is counted, so a plain tap with no ACTION_MOVE never triggers
			// paging.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				scrollIndex++;
				break;

			default:
				break;
			}
			// 此处为 抬起的判断，
			if (event.getAction() == MotionEvent.ACTION_UP && scrollIndex > 0) {
				scrollIndex = 0;
				ScrollView sv = (ScrollView) v; // scrollView
				View view = sv.getChildAt(0);
				// True when the bottom of the content is in view, e.g. content 2000 px tall, view
				// 800 px tall and scrolled 1200 px gives 2000 <= 2000, so the next page is
				// requested.
				if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
					nextPage();
				}
			}
			// Returning false leaves the touch to the ScrollView, which still scrolls normally.
			return false;
		}
	};

	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.choose_provice:
				new SelectAreaTask().execute();
				break;
			case R.id.choose_city:
				// Cities are fetched for currentProvince, so a province must have been picked
				// first.
				if (provinceSelected.getText().toString().trim().length() == 0) {
					Toast.makeText(BranchFilterActivity.this, R.string.choose_provice_first,
							Toast.LENGTH_SHORT).show();
				} else {
					new SelectAreaTask().execute(currentProvince);
				}
				break;
			case R.id.filter_result:
				if (provinceSelected.getText().toString().trim().length() == 0) {
					Toast.makeText(BranchFilterActivity.this, R.string.choose_provice_first,
							Toast.LENGTH_SHORT).show();
				} else if (currentCity == -1) {
					Toast.makeText(BranchFilterActivity.this, R.string.choose_city_plz,
							Toast.LENGTH_SHORT).show();
				} else {
					// A new search restarts at page 0 and drops the earlier results before
					// requesting; no next page is asked for until page 0 has arrived.
					pageIndex = 0;
					branchData = null;
					if (resultListLayout != null) {
						resultListLayout.removeAllViews();
					}
					initData();
					isLoading = true;
				}
				break;
			case R.id.btn_left:
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_branch_filte);
		initView();
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// The activity serves as both context and download listener, so results come back in
		// onDownloadSuccess; area carries the city id and page the page number, e.g. city 12 on
		// the second page sends area=12&page=1.
		ChainShopTaskFull task = new ChainShopTaskFull(this, this);
		task.execute(new String[] { "/chainshop/area_shop.view?site=" + Contact.CID + "&area="
				+ currentCity + "&page=" + pageIndex });
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.title_branch_filter);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		scrollView.setOnTouchListener(mOnTouchListener);

		btnLeft = (Button) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(actionClickListener);

		showResult = (Button) findViewById(R.id.filter_result);
		showResult.setOnClickListener(actionClickListener);

		chooseProvince = findViewById(R.id.choose_provice);
		chooseProvince.setOnClickListener(actionClickListener);
		chooseCity = findViewById(R.id.choose_city);
		chooseCity.setOnClickListener(actionClickListener);

		((TextView) chooseProvince.findViewById(R.id.title)).setText(R.string.choose_provice);
		((TextView) chooseCity.findViewById(R.id.title)).setText(R.string.choose_city);

		provinceSelected = (TextView) chooseProvince.findViewById(R.id.content);
		citySelected = (TextView) chooseCity.findViewById(R.id.content);

		resultLayout = (LinearLayout) findViewById(R.id.result_layout);
	}

	/**
	 * 翻页动作
	 */
	private void nextPage() {
		// isLoading blocks overlapping page requests. onDownloadSuccess leaves it true when the
		// last page held fewer than 20 items, which stops further paging. It is also true before
		// the first search and once the province or city changes, until a search's first page
		// arrives, so the results shown are paged only for the city they were searched for.
		if (!isLoading) {
			pageIndex++;
			initData();
			isLoading = true;
		}
	}

	/**
	 * 获取省份或者城市
	 */
	private class SelectAreaTask extends AsyncTask<String, Void, Boolean> {

		private int type = -1;

		@Override
		public void onPreExecute() {
			showProgressDialog();
		}

		@Override
		public Boolean doInBackground(String... params) {
			String url;
			// No argument means provinces (type 0); one argument is a province code and means that
			// province's cities (type 1). onPostExecute reads type again.
			if (params.length == 0) {
				type = 0; // 获取省份
				url = UrlHold.ROOT_URL + "/chainshop/t_area.view?site=" + Contact.CID;
			} else {
				type = 1;
				url = UrlHold.ROOT_URL + "/chainshop/s_area.view?area=" + params[0] + "&site="
						+ Contact.CID;
			}
			try {
				String jsonString = new HttpProxy().httpGetReturnContent(url);
				JSONArray jsonArray = new JSONArray(jsonString);
				// areaData is reused across requests and cleared first, so it holds only the
				// latest list, which the dialog indexes into.
				if (areaData == null) {
					areaData = new ArrayList<AreaModel>();
				}
				areaData.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					AreaModel model = AreaModel.jsonToModel(jsonArray.getJSONObject(i));
					areaData.add(model);
				}
				return true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any network or JSON failure ends here; onPostExecute then only closes the progress
			// dialog and no chooser appears.
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			dismiss();
			if (result) {
				showChooseDialog(type);
			}
		}

	}

	/**
	 * 引导选择
	 */
	private void showChooseDialog(final int type) {
		final SelectAreaDialog mDialog = new SelectAreaDialog(this, areaData, type);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Closing the dialog is what applies a choice; -1 means nothing was picked and the
				// current selection stays.
				int current = mDialog.getCurrent();
				if (current != -1) {
					isLoading = true;
					if (type == 0) { // 省级列表
						provinceSelected.setText(areaData.get(current).name);
						citySelected.setText("");
						// Provinces are kept by code and cities by id; picking a province clears
						// the city, so the filter button asks for a city again.
						currentProvince = areaData.get(current).code;
						currentCity = -1;
					} else { // 城市列表
						citySelected.setText(areaData.get(current).name);
						currentCity = areaData.get(current).id;
					}
				}
			}
		});
		mDialog.show();
	}

	/**
	 * 显示结果
	 * 
	 * @param data
	 */
	private void showResults(List<BaseModel> data) {
		// size counts every shop of this search, while the loop below builds rows only for the
		// page just received, appending them to the rows already shown.
		int size = branchData.size();
		resultLayout.setVisibility(View.VISIBLE);
		TextView resultSummary = (TextView) resultLayout.findViewById(R.id.result_summary);
		resultSummary.setText(String.format(getResources().getString(R.string.filter_result_summary),
				provinceSelected.getText(), citySelected.getText()));
		// With no results the summary stays visible and no list is built.
		if (size == 0) { // 无数据
			return;
		}
		if (resultListLayout == null) {
			resultListLayout = (LinearLayout) findViewById(R.id.result_list);
		}
		for (int i = 0; i < data.size(); i++) {
			View convertView = getLayoutInflater().inflate(R.layout.item_list_branch, null);
			convertView.setBackgroundResource(R.drawable.list_selector_blue);
			ImageView icon = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView name = (TextView) convertView.findViewById(R.id.branch_name);
			TextView address = (TextView) convertView.findViewById(R.id.branch_address);
			// Each downloaded item is cast to ChainShopModel, so the task must deliver that type.
			final ChainShopModel model = (ChainShopModel) data.get(i);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the same extra key that BranchDetailActivity2 reads in onCreate.
					Intent intent = new Intent(BranchFilterActivity.this, BranchDetailActivity2.class)
							.putExtra("chainShopModel", model);
					startActivity(intent);
				}
			});
			// Each row's thumbnail URL is the configured image prefix followed by the shop's
			// list_img.
			new SimlpeImageLoader(icon, null)
					.execute(PropertyManager.getInstance().getImagePre() + model.list_img);
			name.setText(model.name);
			address.setText(model.address);
			resultListLayout.addView(convertView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onDownloadSuccess(List<BaseModel> data) {

		// A full page has 20 items. Fewer marks the last page: e.g. 13 items keeps isLoading true,
		// so scrolling to the bottom requests nothing more, while exactly 20 allows one more
		// request.
		if (data.size() < 20) {
			// 没有更多数据，不再加载
			isLoading = true;
		} else {
			isLoading = false;
		}
		if (branchData == null) {
			// The first page's list becomes branchData itself, and later pages are appended into
			// it.
			branchData = data;
		} else {
			branchData.addAll(data);
		}
		showResults(data);
	}
}
