/*
 * Shows a screen where the user enters an email address and asks the server to mail the password
 * to it. onCreate wires the back button and the submit button to one click listener. retake
 * normalises the input and, when it is not empty, starts a RetakeTask with it. The task shows a
 * progress dialog and sends the address from a background thread. Back on the main thread it hides
 * the dialog, then either closes the screen after a success toast or stays open with a failure
 * toast. Other activities open this screen through launch.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.net.URLEncoder;

/**
 * 找回密码
 */
public class RetakeActivity extends BaseActivityFull {
    private EditText mailField;

    /**
     * One listener serves both buttons and dispatches on view id: the left title button closes the
     * screen and the retake button submits; a click from any other view does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.btn_retake:
                    retake();
                    break;
            }
        }
    };

    /**
     * 找回密码异步处理类
     */
    private class RetakeTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The address travels in the query string, URL-encoded as UTF-8 so characters such
                // as @, + or spaces keep their meaning; the POST itself has no body.
                String url = UrlHold.ROOT_URL + "/user/retake.view" + "?site_id=" + Contact.CID
                        + "&name=" + URLEncoder.encode(params[0], "utf-8");
                String result = new HttpProxy().httpPostContent(url);
                // Only a body that is exactly 1 after trimming counts as success; any other body,
                // a missing body, a non-2xx status (thrown by HttpProxy) or a network error all
                // end in false.
                return result != null && result.trim().equals("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The progress dialog is dismissed first, in both outcomes.
            dismiss();
            if (success) {
                closeSoftKeyboard();
                Toast.makeText(RetakeActivity.this, "密码已发送至您的邮箱!", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(RetakeActivity.this, "找回密码失败!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, RetakeActivity.class));
    }

    private void retake() {
        // The input is trimmed and lower-cased before sending, so " Ab@Cd " is sent as "ab@cd"; a
        // blank field shows the hint toast and sends no request.
        String mail = mailField.getText().toString().trim().toLowerCase();
        if (mail.length() == 0) {
            Toast.makeText(this, R.string.retake_passwd_hint, Toast.LENGTH_SHORT).show();
        } else {
            new RetakeTask().execute(mail);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_retake);

        ((TextView) findViewById(R.id.title)).setText(R.string.title_retake_passwd);
        // The shared title bar's right button has no use on this screen; INVISIBLE hides it but
        // keeps its space in the layout.
        findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_left).setOnClickListener(clickListener);
        mailField = (EditText) findViewById(R.id.retake_mail);
        findViewById(R.id.btn_retake).setOnClickListener(clickListener);
    }
}
