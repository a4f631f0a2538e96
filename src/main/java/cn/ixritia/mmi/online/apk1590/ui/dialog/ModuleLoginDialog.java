/*
 * Shows a login dialog and performs the login through its own nested AsyncTask, which posts the
 * credentials and stores the session the server returns. A login tap validates the fields, then
 * LoginTask shows a progress dialog in onPreExecute and sends the form in doInBackground. The
 * anonymous subclass's onPostExecute first dismisses the progress through super, then toasts the
 * outcome. On success it notifies the optional listener, cancels this dialog and marks AppContext
 * as logged in.
 */
package cn.ixritia.mmi.online.apk1590.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.task.DefaultAddress;
import cn.ixritia.mmi.online.apk1590.ui.activity.RegistActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModuleLoginDialog extends Dialog {
	public interface OnLoginSuccessListener{
		public void onLoginSuccess();
	}

	private EditText nameField;
	private EditText passField;
	private View close;
	private View regist;
	private View login;
	private OnLoginSuccessListener mOnLoginSuccessListener;
	private Activity activity;

	public ModuleLoginDialog(Context context, int theme) {
		super(context, theme);
		// The context must be an Activity or this cast throws ClassCastException; the same
		// activity is handed to LoginTask for its progress dialog and for PropertyManager.
		activity = (Activity) context;
	}

	private void initView() {
		nameField = (EditText) findViewById(R.id.name_field);
		passField = (EditText) findViewById(R.id.pass_field);
		close = findViewById(R.id.close_dialog);
		regist = findViewById(R.id.btn_regist);
		login = findViewById(R.id.btn_login);
	}
	
	private void login() {
		String name = nameField.getText().toString();
		String pass = passField.getText().toString();
		// A name such as "ab c" fails here; empty fields pass this check and are caught by the
		// next two.
		if (name.contains(" ") || pass.contains(" ")) {
			Toast.makeText(activity, "格式错误!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (name.equals("")) {
			Toast.makeText(activity, "请输入用户名!", Toast.LENGTH_LONG).show();
        	return;
		}
		if (pass.equals("")) {
			Toast.makeText(activity, "请输入密码!", Toast.LENGTH_LONG).show();
        	return;
		}
		
		LoginTask task = new LoginTask(activity) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					Toast.makeText(activity, "登录成功!", Toast.LENGTH_LONG).show();
					if(getOnLoginSuccessListener() != null){
						getOnLoginSuccessListener().onLoginSuccess();
					}
					ModuleLoginDialog.this.cancel();
					// The listener runs before setLogin(true) is called, and the flag is set only
					// on a true result.
					AppContext.getInstance().setLogin(true);
				} else {
					Toast.makeText(activity, "登录失败!", Toast.LENGTH_LONG).show();
				}
			}
		};
		task.execute(name,pass);
	}

	private void setListener() {
		close.setOnClickListener(clickListener);
		regist.setOnClickListener(clickListener);
		login.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close_dialog:
				cancel();
				break;
			case R.id.btn_regist:
				cancel();
				Intent intent = new Intent(activity, RegistActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.btn_login:
				login();
				break;
			}
		}
	};
	public OnLoginSuccessListener getOnLoginSuccessListener() {
		return mOnLoginSuccessListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_login);
		super.onCreate(savedInstanceState);
		initView();
		setListener();
	}

	public void setOnLoginSuccessListener(
			OnLoginSuccessListener onLoginSuccessListener) {
		this.mOnLoginSuccessListener = onLoginSuccessListener;
	}
	
	/**
	 * execute must be given the name at params[0] and the password at params[1]. doInBackground
	 * runs on a background thread, between the progress dialog shown in onPreExecute and dismissed
	 * in onPostExecute.
	 */
	class LoginTask extends AsyncTask<String, String, Boolean> {
		private ProgressDialog progress;
		private Activity context;

		public LoginTask(Activity context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				HttpProxy proxy = new HttpProxy();
				// The site id from Contact.CID goes in the query string, while name and pwd travel
				// as form pairs passed to HttpProxy.
				String url = UrlHold.ROOT_URL
						+ "/user/login.view?site_id="
						+ Contact.CID;
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("name", params[0]));
				form.add(new BasicNameValuePair("pwd", params[1]));
				String result = proxy
						.requestReturnContent(form, url);
				// A null reply, or one that begins with "null", counts as failure without parsing.
				// Anything else must be a JSON object holding id, sessionid and nickname, or the
				// JSONException is caught below and the task returns false.
				if (result != null && !result.startsWith("null")) {
					JSONObject jobj = new JSONObject(result);
					long id = jobj.getLong("id");
					String sessionID = jobj.getString("sessionid");
					String nickName = jobj.getString("nickname");
					// The session and nickname are stored first, then the auto-login flag with the
					// raw name and password, then DefaultAddress gets the session id. flag becomes
					// true only once all of these return; any exception on the way leaves it
					// false.
					PropertyManager.getInstance(context).storeSessionID(
							sessionID, nickName, id);
					PropertyManager.getInstance(context).saveAutoLogin(true,params[0],params[1]);
					new DefaultAddress().setDefault(sessionID);
					flag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// progress is null only if onPreExecute did not run; the overriding onPostExecute
			// calls this first, so the spinner closes before the result toast.
			if (progress != null) {
				progress.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(context);
			progress.setMessage(context.getResources().getString(R.string.login_in_progress));
			progress.show();
		}
	}
}
