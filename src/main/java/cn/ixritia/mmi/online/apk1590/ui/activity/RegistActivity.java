/*
 * Collects an email address or phone number, a user name, a password and its confirmation, and
 * submits a registration request off the main thread. The mail and phone tabs switch the first
 * field's mode through changeTab, which clears that field and re-runs validation. checkInOrder
 * checks the fields from top to bottom each time focus moves, and records each result in the
 * shared valid array. regist submits only when all four entries are true. RegistTask sends the
 * request and stores the returned session through PropertyManager, then checkResult reports the
 * outcome and closes the screen on success.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegistActivity extends BaseActivityFull {
    private Button btnLeft;
    private EditText mailOrTelField;
    private EditText usrnameField;
    private EditText passwdField;
    private EditText passwdConfirmField;

    private TextView errorMailTel;
    private TextView errorUsrname;
    private TextView errorPasswd;
    private TextView errorPasswdConfirm;

    private TextView tabMail;
    private TextView tabPhone;
    private View btnRegist;
    private Resources resources;
    /**
     * False means the first field takes an email address, true a phone number; it starts false and
     * only changeTab flips it.
     */
    private boolean isRegistPhoneSelected;

    /**
     * 四个字段的有效性检测
     */
    private boolean[] valid = new boolean[4];

    /**
     * A tab click calls changeTab only when that tab is not already active, so clicking the active
     * tab changes nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.btn_regist:
                    // Taking focus onto the button makes the edited field lose focus, so its focus
                    // listener can re-run checkInOrder before regist reads valid.
                    v.requestFocusFromTouch();
                    regist();
                    break;
                case R.id.tab_mail:
                    if (isRegistPhoneSelected) {
                        changeTab();
                    }
                    break;
                case R.id.tab_phone:
                    if (!isRegistPhoneSelected) {
                        changeTab();
                    }
                    break;
            }
        }

    };

    /**
     * All four fields share this listener. It fires both on gaining and on losing focus, and each
     * time it revalidates the whole form rather than only v.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            checkInOrder();
        }
    };

    /**
     * Swaps the tab styling, hint and input type together with isRegistPhoneSelected. It clears
     * the field because its text belongs to the other mode, then re-runs checkInOrder so valid[0]
     * and the error label match the now empty field.
     */
    private void changeTab() {
        if (isRegistPhoneSelected) {
            tabMail.setBackgroundResource(R.drawable.search_tab_down);
            tabMail.setTextColor(resources.getColor(R.color.black));

            tabPhone.setBackgroundResource(R.drawable.search_tab_up);
            tabPhone.setTextColor(resources.getColor(R.color.white));

            mailOrTelField.setHint(resources
                    .getString(R.string.regist_hint_mail));
            mailOrTelField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            isRegistPhoneSelected = false;
        } else {
            tabMail.setBackgroundResource(R.drawable.search_tab_up);
            tabMail.setTextColor(resources.getColor(R.color.white));

            tabPhone.setBackgroundResource(R.drawable.search_tab_down);
            tabPhone.setTextColor(resources.getColor(R.color.black));

            mailOrTelField.setHint(resources
                    .getString(R.string.regist_hint_phone));
            mailOrTelField.setInputType(InputType.TYPE_CLASS_PHONE);
            isRegistPhoneSelected = true;
        }
        mailOrTelField.setText("");
        checkInOrder();
    }

    /**
     * Each labelled block validates one field and breaks out early on its first failure. A focused
     * field hides its error and counts as invalid while it is being edited. After each block the
     * method returns if that field is focused or shows an error, so later fields keep their
     * previous state and only the first problem is shown. For example, with the user name empty
     * and focus in the password field, the mail block passes, the user name block shows its input
     * error, and the method returns before the password is checked.
     */
    private void checkInOrder() {
        failOnMailTel: {
            if (mailOrTelField.isFocused()) {
                errorMailTel.setVisibility(ViewGroup.INVISIBLE);
                this.valid[0] = false;
                break failOnMailTel;
            }

            String mailOrTel = mailOrTelField.getText().toString().trim();
            if (0 == mailOrTel.length()) {
                errorMailTel.setVisibility(ViewGroup.VISIBLE);
                if (this.isRegistPhoneSelected) {
                    errorMailTel.setText(R.string.regist_error_input_phone);
                } else {
                    errorMailTel.setText(R.string.regist_error_input_mail);
                }
                this.valid[0] = false;
                break failOnMailTel;
            }

            if (this.isRegistPhoneSelected) {
                // The phone number is accepted only when the trimmed text is exactly 11 characters
                // long and starts with one of the four two-character prefixes. For example
                // "13812345678" passes, while the 10-character "1381234567" fails.
                if (mailOrTel.length() == 11
                        && (mailOrTel.subSequence(0, 2).equals("13")
                        || mailOrTel.subSequence(0, 2).equals("14")
                        || mailOrTel.subSequence(0, 2).equals("15") || mailOrTel
                        .subSequence(0, 2).equals("18"))) {
                    errorMailTel.setVisibility(ViewGroup.INVISIBLE);
                    this.valid[0] = true;
                    break failOnMailTel;
                }
                errorMailTel.setVisibility(ViewGroup.VISIBLE);
                errorMailTel.setText(R.string.regist_error_invalid_phone);
                this.valid[0] = false;
            } else {
                // The whole trimmed text must match the platform's email pattern, not just a part
                // of it.
                if (Patterns.EMAIL_ADDRESS.matcher(mailOrTel)
                        .matches()) {
                    errorMailTel.setVisibility(ViewGroup.INVISIBLE);
                    this.valid[0] = true;
                    break failOnMailTel;
                }
                errorMailTel.setVisibility(ViewGroup.VISIBLE);
                errorMailTel.setText(R.string.regist_error_invalid_mail);
                this.valid[0] = false;
            }
        }

        // Same gate as after every block: stop while this field is being edited or is showing an
        // error.
        if (mailOrTelField.isFocused() || errorMailTel.getVisibility() == View.VISIBLE) {
            return;
        }

        failOnUsrname: {
            if (usrnameField.isFocused()) {
                errorUsrname.setVisibility(ViewGroup.INVISIBLE);
                this.valid[1] = false;
                break failOnUsrname;
            }

            String usrname = usrnameField.getText().toString().trim();
            if (0 == usrname.length()) {
                errorUsrname.setVisibility(ViewGroup.VISIBLE);
                errorUsrname.setText(R.string.regist_error_input_usrname);
                this.valid[1] = false;
                break failOnUsrname;
            }

            // Accepted lengths after trimming are 1 to 20 characters.
            if (usrname.length() > 20) {
                errorUsrname.setVisibility(ViewGroup.VISIBLE);
                errorUsrname.setText(R.string.regist_error_invalid_usrname);
                this.valid[1] = false;
                break failOnUsrname;
            }

            errorUsrname.setVisibility(ViewGroup.INVISIBLE);
            this.valid[1] = true;
        }

        if (usrnameField.isFocused() || errorUsrname.getVisibility() == View.VISIBLE) {
            return;
        }

        failOnPasswd: {
            if (passwdField.isFocused()) {
                errorPasswd.setVisibility(ViewGroup.INVISIBLE);
                this.valid[2] = false;
                break failOnPasswd;
            }

            String passwd = passwdField.getText().toString().trim();
            if (0 == passwd.length()) {
                errorPasswd.setVisibility(ViewGroup.VISIBLE);
                errorPasswd.setText(R.string.regist_error_input_passwd);
                this.valid[2] = false;
                break failOnPasswd;
            }

            // Accepted lengths after trimming are 6 to 32. For example " abc12 " trims to 5
            // characters and is rejected.
            if (passwd.length() < 6 || passwd.length() > 32) {
                errorPasswd.setVisibility(ViewGroup.VISIBLE);
                errorPasswd.setText(R.string.regist_error_invalid_passwd);
                this.valid[2] = false;
                break failOnPasswd;
            }

            errorPasswd.setVisibility(ViewGroup.INVISIBLE);
            this.valid[2] = true;
        }

        if (passwdField.isFocused() || errorPasswd.getVisibility() == View.VISIBLE) {
            return;
        }

        failOnConfirm: {
            if (passwdConfirmField.isFocused()) {
                errorPasswdConfirm.setVisibility(ViewGroup.INVISIBLE);
                this.valid[3] = false;
                break failOnConfirm;
            }

            String confirmPasswd = passwdConfirmField.getText().toString()
                    .trim();
            if (0 == confirmPasswd.length()) {
                errorPasswdConfirm.setVisibility(ViewGroup.VISIBLE);
                errorPasswdConfirm
                        .setText(R.string.regist_error_input_confirm);
                this.valid[3] = false;
                break failOnConfirm;
            }

            // The comparison uses the untrimmed texts, while the empty check above trims. So
            // "abc123" against "abc123 " is a mismatch.
            if (!passwdConfirmField.getText().toString()
                    .equals(passwdField.getText().toString())) {
                errorPasswdConfirm.setVisibility(ViewGroup.VISIBLE);
                errorPasswdConfirm
                        .setText(R.string.regist_error_invalid_confirm);
                this.valid[3] = false;
                break failOnConfirm;
            }

            errorPasswdConfirm.setVisibility(ViewGroup.INVISIBLE);
            this.valid[3] = true;
        }
    }

    /**
     * 用户注册异步处理类
     */
    private class RegistTask extends AsyncTask<String, String, Boolean> {
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
         */
        private ProgressDialog progress;
        private Context context;

        public RegistTask(Context context) {
            this.context = context;
        }

        // 耗时操作之前
        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(context);
            progress.setMessage(context.getResources().getString(
                    R.string.regist_in_progress));
            progress.show();
        }


        /**
         * params holds [0] the lowercased mail or phone, [1] the user name and [2] the password.
         * The name and nick are URL-encoded into the query string along with site_id, and the
         * password travels in the form pairs. The response must be JSON with id, nickname and
         * sessionid. A missing key, a parse error or a network exception is caught and yields
         * false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String url = UrlHold.ROOT_URL + "/user/regist.view" + "?site_id=" + Contact.CID
                        + "&name=" + URLEncoder.encode(params[0].trim(), "utf-8")
                        + "&nick=" + URLEncoder.encode(params[1], "utf-8");
                List<NameValuePair> form = new ArrayList<NameValuePair>();
                form.add(new BasicNameValuePair("pwd", params[2]));

                HttpProxy proxy = new HttpProxy();
                String result = proxy.requestReturnContent(form, url);

                JSONObject json = new JSONObject(result);
                long id = json.getLong("id");
                String nick = json.getString("nickname");
                String sessionId = json.getString("sessionid");
                // An id of 1 or a blank session id counts as a failed registration, and nothing is
                // stored.
                if (id == 1 || sessionId.trim().length() == 0) {
                    return false;
                }

                // The session, nickname and id are stored before returning true. Any stored
                // auto-login setting is removed.
                PropertyManager pm = PropertyManager.getInstance();
                pm.storeSessionID(sessionId, nick, id);
                if (pm.autoLogin()) {
                    pm.removeAutoLogin();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }


        // 耗时操作完成之后
        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the UI thread, so the dialog can be dismissed and checkResult
            // can touch views and show toasts.
            if (progress != null) {
                progress.dismiss();
            }
            checkResult(success);
        }

    }

    /**
     * 注册结果处理
     *
     * @param success true、登录成功，false、登录失败
     */
    private void checkResult(boolean success) {
        // On success it closes the keyboard, marks the app as logged in, shows a toast and
        // finishes this screen. On failure it marks the app as logged out and picks the error
        // message by the current mail or phone mode, keeping the form for another try.
        if (success) {
            closeSoftKeyboard();
            AppContext.getInstance().setLogin(true);
            Toast.makeText(this, R.string.regist_success, Toast.LENGTH_SHORT).show();
            RegistActivity.this.finish();
        } else {
            AppContext.getInstance().setLogin(false);
            Toast.makeText(
                    RegistActivity.this,
                    isRegistPhoneSelected ? R.string.regist_error_phone
                            : R.string.regist_error_mail, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Caches resources for changeTab and looks up every view the listeners need. The right title
     * button is hidden. This must run before setListener, which dereferences these fields.
     */
    private void initView() {
        this.resources = getResources();
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.regist);

        btnLeft = (Button) this.findViewById(R.id.btn_left);

        View btnRight = this.findViewById(R.id.btn_right);
        btnRight.setVisibility(View.INVISIBLE);

        tabMail = (TextView) this.findViewById(R.id.tab_mail);
        tabPhone = (TextView) this.findViewById(R.id.tab_phone);

        mailOrTelField = (EditText) this.findViewById(R.id.mail_phone_field);
        usrnameField = (EditText) this.findViewById(R.id.user_name_field);
        passwdField = (EditText) this.findViewById(R.id.password_field);
        passwdConfirmField = (EditText) this
                .findViewById(R.id.password_confirm_field);

        btnRegist = findViewById(R.id.btn_regist);

        errorMailTel = (TextView) this.findViewById(R.id.mail_phone_error);
        errorUsrname = (TextView) this.findViewById(R.id.usrname_error);
        errorPasswd = (TextView) this.findViewById(R.id.passwd_error);
        errorPasswdConfirm = (TextView) this
                .findViewById(R.id.passwd_confirm_error);
    }

    /**
     * Convenience entry point that starts this screen from any activity.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, RegistActivity.class));
    }

    /**
     * Returns silently if any valid entry is false, so it depends on checkInOrder or the editor
     * action having run. The mail or phone text is lowercased before sending. The password is
     * taken from the confirm field, which valid[3] requires to equal the password field.
     */
    private void regist() {
        for (boolean b : this.valid) {
            if (!b) {
                return;
            }
        }
        new RegistTask(RegistActivity.this).execute(mailOrTelField.getText()
                .toString().toLowerCase(), usrnameField.getText().toString(),
                passwdConfirmField.getText().toString());
    }

    private void setListener() {
        btnLeft.setOnClickListener(clickListener);
        btnRegist.setOnClickListener(clickListener);
        tabMail.setOnClickListener(clickListener);
        tabPhone.setOnClickListener(clickListener);

        mailOrTelField.setOnFocusChangeListener(mOnFocusChangeListener);
        usrnameField.setOnFocusChangeListener(mOnFocusChangeListener);
        passwdField.setOnFocusChangeListener(mOnFocusChangeListener);
        passwdConfirmField.setOnFocusChangeListener(mOnFocusChangeListener);

        // Pressing the keyboard action on the confirm field sets valid[3] directly instead of
        // going through checkInOrder. Here the trimmed confirmation is compared with the untrimmed
        // password. On a match it calls regist and returns false, leaving the event unconsumed. A
        // blank or mismatched entry is consumed by returning true, and only a mismatch shows a
        // toast.
        passwdConfirmField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString().trim();
                if ("".equals(text)) {
                    valid[3] = false;
                } else if (text.equals(passwdField.getText().toString())) {
                    valid[3] = true;
                    regist();
                    return false;
                } else {
                    valid[3] = false;
                    Toast.makeText(RegistActivity.this, R.string.regist_error_invalid_confirm, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    /**
     * The layout must be set before initView looks up views, and initView must run before
     * setListener uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_regist);

        initView();
        setListener();
    }

}
