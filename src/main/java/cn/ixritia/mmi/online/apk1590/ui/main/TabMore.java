/*
 * Builds the "more" tab: a list of function entries fetched from the server, each routed on tap by
 * its moduleTypeId to an exit dialog, the QR scanner, a login dialog or a page opened inside this
 * tab's ViewFlipper. onCreate inflates the views, then initData runs MorePageTask, whose result
 * reaches pageDataResult on the UI thread and creates the adapter. While a user is logged in, the
 * login entry (moduleTypeId 1) is taken out of the adapter's list; after logout it goes back at
 * its saved index, using loginModel and loginModulePosition as shared state. Scan results come
 * back through onActivityResult and are shown in one reused ScanResultDialog.
 */
package cn.ixritia.mmi.online.apk1590.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.zxing.CaptureActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.InfoCenterActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.MyFavouritesActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.ShoppingCartActivity;
import cn.ixritia.mmi.online.apk1590.ui.dialog.GroupLoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ScanResultDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.SimpleDialog;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;
import cn.ixritia.mmi.online.framework.util.StringUtil;
import cn.ixritia.mmi.online.framework.view.TabMoreListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class TabMore extends BaseActivityGroup {

	/**
	 * Request code passed to startActivityForResult for the scanner; onActivityResult handles only
	 * results that carry it.
	 */
	private static final int REQ_CODE_SCAN = 0X01;
	
	private ProgressDialog progress;
	private ListView listview;
	private LayoutInflater inflater;
	private RelativeLayout content;
	private MorePageAdapter adapter;
	private ScanResultDialog resultDialog;
	
	/**
	 * Index the login entry held before hideLoginOption removed it; -1 together with a null
	 * loginModel means nothing is waiting to be restored.
	 */
	private int loginModulePosition = -1;
	private PageModel loginModel;
	
	private void initListView(){
		switch (Contact.style) {
			case -1:
				System.exit(-1);
				break;
			case 0: 
				// Styles 0 and 1 look up the same view id; style 1 casts it to TabMoreListView, so
				// that layout's view must be of that type or the cast throws.
				listview = (ListView)content.findViewById(R.id.function_list);
				break;
			case 1:
				listview = (TabMoreListView)content.findViewById(R.id.function_list);
				break;
		}
	}
	
	/**
	 * Can be called again, so a newly inflated list gets the existing adapter back once data has
	 * loaded; before the first load adapter is still null and the list stays empty.
	 */
	private void initView(){
		inflater = getLayoutInflater();
		
		content = (RelativeLayout) inflater.inflate(R.layout.layout_page_more, null);
		View leftIcon = content.findViewById(R.id.btn_left);
		leftIcon.setVisibility(View.GONE);
		View rightIcon = content.findViewById(R.id.btn_right);
		rightIcon.setVisibility(View.GONE);
		TextView title = (TextView)content.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.title_tab_more));
		
		// The flipper holds content as its first child and pages started in this tab are added
		// after it, which backProgress and removeAndClear rely on.
		mMainLayout = (ViewFlipper) inflater.inflate(R.layout.tab_common_layout, null);
		initListView();
		if (adapter != null) { listview.setAdapter(adapter); }
		mMainLayout.addView(content);
		
		setContentView(mMainLayout);
		
		// Must follow initListView, since the listener is attached to the listview it assigns.
		setListener();
	}
	
	private void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PageModel pageModel = adapter.getItem(position);
				
				// Routing by moduleTypeId: 99 is the exit entry appended in pageDataResult and 13
				// opens the scanner. Types 2, 10 and 11 need a login first when logged out; once
				// logged in they fall through to the generic branch below.
				if(pageModel.moduleTypeId == 99) {  showExitDialog(); }
				else if(pageModel.moduleTypeId == 13){ startScanActivity(); } 
				else if(pageModel.moduleTypeId == 2 && !AppContext.getInstance().isLogin()) {
					// The target page opens only from the success callback, so closing the login
					// dialog without logging in leaves the user on the list.
					final GroupLoginDialog dialog = new GroupLoginDialog(TabMore.this, R.style.DialogTheme);
					dialog.setOnLoginSuccessListener(new GroupLoginDialog.OnLoginSuccessListener() { @Override
						public void onLoginSuccess() {
							Intent intent = new Intent(TabMore.this, InfoCenterActivity.class);
							startActivityInLayout(intent, TAB_INDEX);
						}
					});
					dialog.show();
				}
				else if(pageModel.moduleTypeId == 10 && !AppContext.getInstance().isLogin()) {
					final GroupLoginDialog dialog = new GroupLoginDialog(TabMore.this, R.style.DialogTheme);
					dialog.setOnLoginSuccessListener(new GroupLoginDialog.OnLoginSuccessListener() { @Override
						public void onLoginSuccess() {
							Intent intent = new Intent(TabMore.this, ShoppingCartActivity.class);
							startActivityInLayout(intent, TAB_INDEX);
						}
					});
					dialog.show();
				}
				else if(pageModel.moduleTypeId == 11 && !AppContext.getInstance().isLogin()) {
					final GroupLoginDialog dialog = new GroupLoginDialog(TabMore.this, R.style.DialogTheme);
					dialog.setOnLoginSuccessListener(new GroupLoginDialog.OnLoginSuccessListener() { @Override
						public void onLoginSuccess() {
							Intent intent = new Intent(TabMore.this, MyFavouritesActivity.class);
							startActivityInLayout(intent, TAB_INDEX);
						}
					});
					dialog.show();
				}

				else {
					// Type 0 resolves its page through getClassByType and positive types through
					// getClassByIndex; a negative type, or a lookup that returns null, ends in the
					// error dialog.
					Class<?> clazz = null;
					if(pageModel.moduleTypeId == 0) { clazz = getClassByType(pageModel); }
					else if(pageModel.moduleTypeId > 0) { clazz = getClassByIndex(pageModel); }
					
					if(clazz != null) {
						final Intent intent = new Intent(TabMore.this, clazz);
						// The tapped entry is handed to the started page under the "model" key.
						intent.putExtra("model", pageModel);
						startActivityInLayout(intent, TAB_INDEX);
					}
					else { showErrorDialog(); }
				}

			}
		});
	}
	
	private void showExitDialog(){
		Resources res = getResources();
		String confirm = res.getString(R.string.exit_confirm);
		String appName = res.getString(R.string.app_name);
		
		final SimpleDialog dialog = new SimpleDialog(this);
		// The title is the confirm string followed by the app name and a question mark; confirming
		// kills this app's whole process, not just this activity.
		dialog.setTitle(confirm + appName + "?").setPosListener(new View.OnClickListener() { @Override
			public void onClick(View v) {
				dialog.cancel();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		dialog.show();
	}
	
	private void showScanResultDialog(final String result, final boolean isUrl) {
		// The cancel listener is registered only when the dialog is first created; later scans
		// reuse the same dialog and only update its text and isUrl flag.
		if(resultDialog == null) {
			System.out.println("Null, isUrl = " + isUrl);
			resultDialog = new ScanResultDialog(TabMore.this, result, isUrl);
			resultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() { @Override
				public void onCancel(DialogInterface dialog) {
					String url = ((ScanResultDialog)dialog).getUrl();
					Uri uri = Uri.parse(url);
					
					if(uri.getScheme() == null) { uri = Uri.parse("http://" + ((ScanResultDialog)dialog).getUrl()); }

					Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
					startActivity(intent);
				}
			});
		}
		else {
			System.out.println("Not null, isUrl = " + isUrl);
			resultDialog.setUrl(result);
			resultDialog.setIsUrl(isUrl);
		}
		resultDialog.show();
	}
	
	private void startScanActivity(){
		Intent intent = new Intent(TabMore.this, CaptureActivity.class);
		// The extras request QR mode, no display delay after a decode and ISO-8859-1 decoding; the
		// decoded text returns as SCAN_RESULT in onActivityResult.
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
		intent.putExtra("CHARACTER_SET", "ISO-8859-1");
		startActivityForResult(intent, REQ_CODE_SCAN);
	}
	
	public void addLoginModel(){
		// Acts only after hideLoginOption saved an entry, and resets both fields so a second call
		// inserts nothing. The saved index assumes the list has not been reordered since the
		// removal.
		if(loginModulePosition >= 0 && loginModel != null){
			adapter.getData().add(loginModulePosition, loginModel);
			adapter.notifyDataSetChanged();
			loginModulePosition = -1;
			loginModel = null;
		}
	}
	
	@Override
	public boolean backProgress() {
		int size = mChilds.size();
		if(size > 0){
			Activity activity = mChilds.get(size - 1);
			mChilds.remove(activity);
			if(size == 0) {
				mMainLayout.removeAllViews();
				initView();
			} else {  mMainLayout.removeViewAt(size); }
			
			return false;
		}
		return true;
	}
	
	public void dismiss(){
		if(progress != null){ progress.dismiss(); }
	}
	
	public void hideLoginOption(){
		if(adapter != null){
			List<PageModel> list = adapter.getData();
			int index = 0;
			// The break right after list.remove is needed: with the ArrayList that MorePageTask
			// builds, continuing a for-each over the modified list would throw
			// ConcurrentModificationException. Example: a login entry at index 2 of [A, B, Login,
			// Exit] stores 2 and leaves [A, B, Exit]; only the first type-1 entry is removed.
			for(PageModel model : list) {
				// Remember the login entry and its position so it can be restored later
				if(model.moduleTypeId == 1){
					loginModel = model;
					loginModulePosition = index;
					list.remove(model);
					adapter.notifyDataSetChanged();
					break;
				}
				index++;
			}
		}
	}
	
	public void initData(){
		MorePageTask morePageTask = new MorePageTask();
		morePageTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQ_CODE_SCAN && resultCode == RESULT_OK && data != null){
        	String result = data.getStringExtra("SCAN_RESULT");
        	result = StringUtil.IsChineseOrNot.checkCharset(result);
        	if(!Patterns.WEB_URL.matcher(result).matches()) { showScanResultDialog(result, false); }
        	else { showScanResultDialog(result, true); }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAB_INDEX is set before initView and initData because the progress dialog and the
		// started pages use it; the AppContext reference lets other code reach this tab.
		TAB_INDEX = 4;
		AppContext.getInstance().tabMore = this;
		
		initView();
		// initView must run first, since pageDataResult sets the adapter on listview.
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this tab, so the login entry follows a login or logout done
		// elsewhere.
		if(AppContext.getInstance().isLogin()){
			hideLoginOption();
		} else {
			// When logged out, the login entry goes back at its old index. This uses the same
			// logic as addLoginModel.
			if(loginModulePosition >= 0 && loginModel != null){
				adapter.getData().add(loginModulePosition, loginModel);
				adapter.notifyDataSetChanged();
				loginModulePosition = -1;
				loginModel = null;
			}
		}
	}
	
	public void pageDataResult(final List<PageModel> data){
		// Null data (a failed request or parse) or an empty list leaves the previous adapter, if
		// any, in place.
		if(data != null && data.size() > 0){
			// Append an exit entry at the end of the list
			PageModel model = new PageModel();
			model.moduleTypeId = 99;
			model.name = getString(R.string.exit);
			// The icon key is later resolved by ResourceUtil.getBaseDownIcon in getView.
			model.icon = "29";
			data.add(model);
			
			adapter = new MorePageAdapter(data);
			listview.setAdapter(adapter);
			
			// Hides the login entry at once if the user is already logged in when the data
			// arrives.
			if(AppContext.getInstance().isLogin()){hideLoginOption();}
		}
	}
	
	public void removeAndClear(){
		// Drops every child page in one step and shows only the list again, instead of popping
		// pages one at a time.
		mChilds.clear();
		mMainLayout.removeAllViews();
		mMainLayout.addView(content);
	}
	
	public void showProgressDialog(){
		// The dialog is built on the context AppContext returns for this tab index, not on this
		// activity.
		progress = new ProgressDialog(AppContext.getInstance().getTab(TAB_INDEX)); 
		progress.setMessage(getResources().getString(R.string.base_activity_progress_message));
		progress.show();
	}
	
	/**
	 * Keeps the list it was given; getData returns that same list, which hideLoginOption and
	 * addLoginModel edit in place before calling notifyDataSetChanged.
	 */
	class MorePageAdapter extends BaseAdapter{
		
		private List<PageModel> data;
		public MorePageAdapter(List<PageModel> data){
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		public List<PageModel> getData(){
			return data;
		}
		
		@Override
		public PageModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
			// only when convertView is null.
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_list_horizontal, null);
				holder = new ViewHolder();
				holder.text = (TextView)convertView.findViewById(R.id.text);
				holder.icon = (ImageView)convertView.findViewById(R.id.img_left);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			PageModel model = getItem(position);
			holder.text.setText(model.name);
			int id = ResourceUtil.getBaseDownIcon(TabMore.this, model.icon);
			
			// An id of 0 means no drawable was found for the icon key, so the placeholder is
			// shown.
			if (id == 0) {
				holder.icon.setImageResource(R.drawable.place);
			} else {
				holder.icon.setImageResource(id);
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			TextView text;
			ImageView icon;
		}
		
	}

	/**
	 * Fetches the entry list off the UI thread. data stays null if the response is null or an
	 * exception occurs before the array parses; an error partway through the array leaves the
	 * entries read so far.
	 */
	class MorePageTask extends AsyncTask<String, String, String>{

		List<PageModel> data = null;
		@Override
		protected String doInBackground(String... params) {
			// The site id from Contact.CID goes in the query string, and the URL is sent by POST.
			String url = UrlHold.ROOT_URL + "/module/more.view" + "?site_id=" + Contact.CID;
			try {
				HttpProxy proxy = new HttpProxy();
				String resultData = proxy.httpPostContent(url);
				if(resultData != null){
					JSONArray jsonArr = new JSONArray(resultData);
					data = new ArrayList<PageModel>();
					for(int i = 0 ; i < jsonArr.length() ; i ++){
						data.add(PageModel.jsonToModel(jsonArr.getJSONObject(i), 0));
					} 
				}
			} catch (ClientProtocolException e) { e.printStackTrace();
			} catch (IOException e) { e.printStackTrace();
			} catch (JSONException e) { e.printStackTrace(); }
			
			// The result string is unused; the list reaches onPostExecute through the data field.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread: it closes the dialog opened in onPreExecute, then hands over
			// the list, which may be null.
			dismiss();
			pageDataResult(data);
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			
		}
		
	}
}
