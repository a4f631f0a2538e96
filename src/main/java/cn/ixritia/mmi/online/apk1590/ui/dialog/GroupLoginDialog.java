/*
 * Shows a login form as a dialog over a BaseActivityGroup tab page. The login button validates the
 * two fields and starts the inner LoginTask, which posts the name and password, parses the
 * returned JSON and stores the session and auto-login data. On success the dialog marks the app as
 * logged in, notifies the optional listener and closes itself. The register button closes the
 * dialog and opens the registration screen. onCreate must set the layout before initView, since
 * every view lookup depends on it.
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
import cn.ixritia.mmi.online.apk1590.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk1590.ui.activity.RegistActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在tab页的登录界面
 */
public class GroupLoginDialog extends Dialog {

    private BaseActivityGroup group;
    private EditText nameField;
    private EditText passField;
    private View close;
    private View regist;
    private View login;

    private OnLoginSuccessListener mOnLoginSuccessListener;

    public GroupLoginDialog(BaseActivityGroup context, int theme) {
        super(context, theme);
        this.group = context;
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

        // Checks run in order: a space in either field is rejected first, even if the other field
        // is empty; then an empty name, then an empty password.
        if (name.contains(" ") || pass.contains(" ")) {
        	Toast.makeText(group, "格式错误!", Toast.LENGTH_SHORT).show();
        } else if (name.equals("")) {
        	Toast.makeText(group, "请输入用户名!", Toast.LENGTH_LONG).show();
        } else if (pass.equals("")) {
        	Toast.makeText(group, "请输入密码!", Toast.LENGTH_LONG).show();
        } else {
        	
    		// The anonymous subclass runs super.onPostExecute first so the progress dialog is
    		// dismissed before the result toast.
    		LoginTask task = new LoginTask(group) {
    			@Override
    			protected void onPostExecute(Boolean result) {
    				super.onPostExecute(result);
    				if (result) {
    					Toast.makeText(group, "登录成功!", Toast.LENGTH_LONG)
    							.show();
    					// Sets the app-wide login flag before the listener runs, so the callback
    					// already sees the logged-in state.
    					AppContext.getInstance().setLogin(true);
    					if (mOnLoginSuccessListener != null) {
    						mOnLoginSuccessListener.onLoginSuccess();
    					}
    					GroupLoginDialog.this.cancel();
    				} else {
    					Toast.makeText(group, "登录失败!", Toast.LENGTH_LONG)
    							.show();
    				}
    			}
    		};

    		task.execute(name, pass);
        }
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
                    GroupLoginDialog.this.cancel();
                    break;
                case R.id.btn_regist:
                    // The dialog is cancelled before the registration screen is started from the
                    // hosting group.
                    GroupLoginDialog.this.cancel();
                    Intent intent = new Intent(group, RegistActivity.class);
                    group.startActivity(intent);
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
        // The layout has to be in place before initView, because the dialog's findViewById calls
        // find nothing without it.
        setContentView(R.layout.dialog_login);
        super.onCreate(savedInstanceState);

        initView();
        setListener();
    }

    public void setOnLoginSuccessListener(OnLoginSuccessListener onLoginSuccessListener) {
        this.mOnLoginSuccessListener = onLoginSuccessListener;
    }

    public interface OnLoginSuccessListener {
        void onLoginSuccess();
    }
    
    /**
	 * 登录的异步加载任务
	 */
	class LoginTask extends AsyncTask<String, String, Boolean> {

		private ProgressDialog progress;

		private BaseActivityGroup context;

		public LoginTask(BaseActivityGroup context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Starts false so that each failure path, including every caught exception, returns
			// false.
			boolean result = false;

			HttpProxy proxy = new HttpProxy();
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("name", params[0]));
			form.add(new BasicNameValuePair("pwd", params[1]));
			try {
				// Posts the form to the login endpoint with this site id appended and gets back
				// the raw response text.
				String data = proxy.requestReturnContent(form, UrlHold.ROOT_URL
						+ "/user/login.view?site_id=" + Contact.CID);
				// A missing body, or one starting with the text "null", counts as a failed login
				// without any parsing.
				if (data == null || data.startsWith("null")) {
					result = false;
					return result;
				}

				JSONObject obj = new JSONObject(data);

				// A reply lacking id, sessionid or nickname throws JSONException, which is caught
				// below. The login then fails and nothing is stored.
				long uid = obj.getLong("id");
				String sessionid = obj.getString("sessionid");
				String nickname = obj.getString("nickname");

				PropertyManager.getInstance(context).storeSessionID(sessionid,
						nickname, uid);
				// Stores the name and password as typed, with the auto-login flag set, after the
				// session data is saved.
				PropertyManager.getInstance(context).saveAutoLogin(true,
						params[0], params[1]);
				result = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The guard matters because the progress dialog exists only once onPreExecute has run.
			if (progress != null) {
				progress.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the background work starts, using the group as its
			// context.
			progress = new ProgressDialog(context);
			progress.setMessage(context.getResources().getString(
					R.string.login_in_progress));
			progress.show();
		}

	}

}
