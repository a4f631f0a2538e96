/*
 * Shows the same login form as a dialog for ordinary activities. login() checks the fields and
 * runs the module LoginTask with this activity and a true flag. It overrides the task's
 * onPostExecute to toast the outcome and, on success, to notify the optional listener and close
 * the dialog. The register button closes the dialog and starts the registration activity. onCreate
 * sets the layout before initView looks up the views.
 */
package cn.ixritia.mmi.online.apk1590.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.module.task.LoginTask;
import cn.ixritia.mmi.online.apk1590.ui.activity.RegistActivity;

/**
 * 其他界面的登录的界面
 */
public class LoginDialog extends Dialog {

    private Activity activity;
    private EditText nameField;
    private EditText passField;
    private View close;
    private View regist;
    private View login;

    private OnLoginSuccessListener mOnLoginSuccessListener;

    public LoginDialog(Context context, int theme) {
        super(context, theme);
        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // here.
        this.activity = (Activity) context;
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

        // A space in either field is rejected before the empty checks. For example, a name
        // containing a space with an empty password still reports a format error.
        if (name.contains(" ") || pass.contains(" ")) {
        	Toast.makeText(activity, "格式错误!", Toast.LENGTH_SHORT).show();
        } else if (name.equals("")) {
        	Toast.makeText(activity, "请输入用户名!", Toast.LENGTH_LONG).show();
        } else if (pass.equals("")) {
        	Toast.makeText(activity, "请输入密码!", Toast.LENGTH_LONG).show();
        } else {
        	LoginTask task = new LoginTask(activity, true) {
    			@Override
    			protected void onPostExecute(Boolean result) {
    				// The task's own onPostExecute runs before the outcome toast and the listener
    				// call.
    				super.onPostExecute(result);
    				if (result) {
    					Toast.makeText(activity, "登录成功!", Toast.LENGTH_LONG)
    							.show();
    					// The listener is optional; without one the dialog only shows the toast
    					// and closes.
    					if (mOnLoginSuccessListener != null) {
    						mOnLoginSuccessListener.onLoginSuccess();
    					}
    					LoginDialog.this.cancel();
    				} else {
    					Toast.makeText(activity, "登录失败!", Toast.LENGTH_LONG)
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
                    LoginDialog.this.cancel();
                    break;
                case R.id.btn_regist:
                    // Cancels first, then starts the registration activity from the host activity.
                    LoginDialog.this.cancel();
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
        // The layout must be set before initView; otherwise its lookups return null and
        // setListener fails on them.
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
}
