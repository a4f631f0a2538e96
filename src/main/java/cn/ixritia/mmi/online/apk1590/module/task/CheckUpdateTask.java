/*
 * Asks the update server for a newer package and offers it to the user. The background step sends
 * the site id, type 0, the current app version and the build type, and reads "package_url" from
 * the JSON reply. On the UI thread the image prefix is joined with that value. A confirm dialog
 * appears when the result forms a URL; confirming starts UpdateTask with that address.
 * isShowProgress marks a check with visible feedback: a progress dialog and a toast when nothing
 * is newer.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;
import cn.ixritia.mmi.online.framework.util.HttpUtil;

import org.json.JSONObject;

public class CheckUpdateTask extends AsyncTask<String, String, String> {
	MainActivity activity;
	/**
	 * When false, the check runs silently, with no progress dialog and no latest-version toast.
	 */
	private boolean isShowProgress;
	private ProgressDialog progress;
	public CheckUpdateTask(MainActivity activity,boolean isShowProgress) {
		this.activity=activity;
		this.isShowProgress=isShowProgress;
	}
	@Override
	protected String doInBackground(String... params) {
		String url=null;
		try {
			String checkUrl = UrlHold.UPDATE_URL + "?site=" + Contact.CID + "&type=0&version="+AppContext.getInstance().appVersion+"&test="+Contact.buildType;
			String json = new HttpProxy().httpPostContent(checkUrl);
			JSONObject reply = new JSONObject(json);
			 // Any failure, including a missing key, lands in the catch, and null is returned.
			 url = reply.getString("package_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	public  String updateurl;
	@Override
	protected void onPostExecute(String result) {
		 // progress exists only when onPreExecute created it, which happens only when
		 // isShowProgress is true.
		 if (isShowProgress && null != progress)
			    progress.dismiss();
		 String  packageUrl=PropertyManager.getInstance().getImagePre()+result;
		// Checking result first covers the case where the prefix is joined with a null value.
		if(result ==null || !HttpUtil.isUrl(packageUrl)){
			//无更新
			 if (isShowProgress)
			    Toast.makeText(activity, activity.getString(R.string.lastest_version), Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
			return;
		}
		// This field is kept for the confirm listener, which runs later than this method.
		updateurl=packageUrl;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 builder.setTitle(activity.getResources().getString(R.string.hint));
		 builder.setMessage(activity.getResources().getString(R.string.update_dialog_content));
		  builder.setNegativeButton(activity.getResources().getString(R.string.cancel),null);
		  builder.setPositiveButton(activity.getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
			  @Override
			public void onClick(DialogInterface dialog, int which) {
				new UpdateTask(activity).execute(updateurl);
				dialog.dismiss();
			}
		  });
		 builder.create().show();
		super.onPostExecute(result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShowProgress) {
			progress = new ProgressDialog(activity);
			progress.setMessage("正在检查更新...");
			progress.show();
		}
	}
}
