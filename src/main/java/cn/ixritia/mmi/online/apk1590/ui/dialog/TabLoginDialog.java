/*
 * Shows a login dialog over a tab, checks the typed name and password, and posts them to the
 * server's login endpoint on a background task. onCreate inflates the layout, finds the views and
 * attaches one shared click listener. The login button runs login(), which validates the input and
 * starts a LoginTask. On success the task saves the session and auto-login data, the
 * OnLoginSuccessListener is told, the dialog closes and AppContext is marked logged in.
 */
package cn.ixritia.mmi.online.apk1590.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.module.task.DefaultAddress;
import cn.ixritia.mmi.online.apk1590.ui.activity.RegistActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TabLoginDialog extends Dialog {
	private BaseActivity activity;
	private EditText nameField, passField;
	private View close, regist, login;
	private OnLoginSuccessListener mOnLoginSuccessListener;

	/**
	 * The dialog is built on the tab activity that AppContext returns for the caller's TAB_INDEX,
	 * not on the caller itself. Toasts and the register intent still use the caller.
	 */
	public TabLoginDialog(BaseActivity context, int theme) {
		super(AppContext.getInstance().getTab(context.TAB_INDEX), theme);
		this.activity = context;
	}

	private void initView() {
		nameField = (EditText) this.findViewById(R.id.name_field);
		passField = (EditText) this.findViewById(R.id.pass_field);
		close = this.findViewById(R.id.close_dialog);
		regist = this.findViewById(R.id.btn_regist);
		login = this.findViewById(R.id.btn_login);
	}

	/**
	 * Checks run in order, and a space in either field wins over emptiness, so a name of " " gets
	 * the format-error toast rather than the missing-name one. A LoginTask starts only when both
	 * fields are non-empty and contain no space.
	 */
	private void login() {
		String name = nameField.getText().toString();
		String pass = passField.getText().toString();
		if (name.contains(" ") || pass.contains(" ")) {
			Toast.makeText(activity, "格式错误!", Toast.LENGTH_SHORT).show();
		} else if (name.equals("")) {
			Toast.makeText(activity, "请输入用户名!", Toast.LENGTH_LONG).show();
		} else if (pass.equals("")) {
			Toast.makeText(activity, "请输入密码!", Toast.LENGTH_LONG).show();
		} else {
			// Keeps the base onPostExecute, which dismisses the progress dialog. On success the
			// listener is called before the dialog is cancelled and before AppContext's login flag
			// is set.
			LoginTask loginTask = new LoginTask(activity) {
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						Toast.makeText(activity, "登录成功!", Toast.LENGTH_LONG).show();
						if (mOnLoginSuccessListener != null) {
							mOnLoginSuccessListener.onLoginSuccess();
						}
						TabLoginDialog.this.cancel();
						AppContext.getInstance().setLogin(true);
					} else {
						Toast.makeText(activity, "登录失败!", Toast.LENGTH_LONG).show();
					}
				}
			};
			loginTask.execute(name, pass);
		}
	}

	private void setListener() {
		close.setOnClickListener(clickListener);
		regist.setOnClickListener(clickListener);
		login.setOnClickListener(clickListener);
	}

	/**
	 * Register closes this dialog first, then opens RegistActivity from the owning activity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.close_dialog:
					TabLoginDialog.this.cancel();
					break;
				case R.id.btn_regist:
					TabLoginDialog.this.cancel();
					Intent registIntent = new Intent(activity, RegistActivity.class);
					activity.startActivity(registIntent);
					break;
				case R.id.btn_login:
					login();
					break;
				default:
					break;
			}
		}
	};

	public OnLoginSuccessListener getOnLoginSuccessListener() {
		return mOnLoginSuccessListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, or its findViewById calls return null, and
		// setListener needs those views already found.
		this.setContentView(R.layout.dialog_login);
		super.onCreate(savedInstanceState);
		this.initView();
		this.setListener();
	}

	public void setOnLoginSuccessListener(OnLoginSuccessListener onLoginSuccessListener) {
		this.mOnLoginSuccessListener = onLoginSuccessListener;
	}

	/**
	 * params[0] is the name and params[1] the password; the Boolean result reaches onPostExecute
	 * on the UI thread.
	 */
	class LoginTask extends AsyncTask<String, String, Boolean> {
		private BaseActivity context;
		private ProgressDialog progress;

		public LoginTask(BaseActivity context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				String url = UrlHold.ROOT_URL + "/user/login.view?site_id=" + Contact.CID;
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("name", params[0]));
				form.add(new BasicNameValuePair("pwd", params[1]));
				String json = new HttpProxy().requestReturnContent(form, url);
				if (json != null && !json.startsWith("null")) {
					JSONObject data = new JSONObject(json);
					long id = data.getLong("id");
					String sessionid = data.getString("sessionid");
					String nickname = data.getString("nickname");
					PropertyManager.getInstance(context).storeSessionID(sessionid, nickname, id);
					PropertyManager.getInstance(context).saveAutoLogin(true, params[0], params[1]);
					new DefaultAddress().setDefault(sessionid);
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Boolean.valueOf(result);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progress != null) {
				progress.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			// The spinner goes on the same tab activity the dialog uses, looked up through the
			// context's TAB_INDEX.
			progress = new ProgressDialog(AppContext.getInstance().getTab(context.TAB_INDEX));
			progress.setMessage(context.getResources().getString(R.string.login_in_progress));
			progress.show();
		}
	}

	public interface OnLoginSuccessListener {
		public void onLoginSuccess();
	}
}
