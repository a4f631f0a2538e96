/*
 * Login screen with two panels. The "login" panel holds the username and password form; the
 * "unlogin" panel holds unLoginBtn. onResume picks the panel from the global login flag. login()
 * checks the input, then LoginTask posts the credentials in the background and stores the returned
 * session through PropertyManager. onPostExecute sets the global flag and hands off to
 * loginResult, which saves the auto-login choice, navigates back through the tab and switches
 * panels.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

  private Button btnRegist, btnLogin;
  private EditText usrname, passwd;
  private CheckBox mChkBox;
  private TextView forget;

  private TextView title;

  private String usr, pass;


  private RelativeLayout login, unLogin;

  private void initBackBtn() {
    // 返回按钮
    Button btnLeft = (Button) this.findViewById(R.id.btn_left);
    // The back button only appears when showBackBtn is 0, and going back goes through the tab at
    // TAB_INDEX rather than finish.
    if (showBackBtn == 0) {
      btnLeft.setVisibility(View.VISIBLE);
      btnLeft.setBackgroundDrawable(SelectorUtil.newSelector(this, R.drawable.back_up,
          R.drawable.back_down, -1, -1));
      btnLeft.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          closeSoftKeyboard();
          AppContext.getInstance().getTab(TAB_INDEX).backProgress();
        }
      });
    } else {
      btnLeft.setVisibility(View.GONE);
    }
  }

  private void initLoginView() {
    login.setVisibility(View.VISIBLE);
    unLogin.setVisibility(View.GONE);
  }

  /**
   * Shows the panel that holds unLoginBtn and hides the form; loginResult calls this after a
   * successful login.
   */
  private void initUnLoginView() {

    unLogin.setVisibility(View.VISIBLE);
    login.setVisibility(View.GONE);

  }

  private void initView() {
    login = (RelativeLayout) findViewById(R.id.login);
    unLogin = (RelativeLayout) findViewById(R.id.unlogin);

    btnRegist = (Button) findViewById(R.id.btn_regist);
    btnLogin = (Button) findViewById(R.id.btn_login);
    usrname = (EditText) findViewById(R.id.editText1);
    passwd = (EditText) findViewById(R.id.editText2);
    mChkBox = (CheckBox) findViewById(R.id.chkbox_login);
    forget = (TextView) findViewById(R.id.forget);
    // Wraps the label's current text in <u> tags so it shows underlined.
    forget.setText(Html.fromHtml("<u>" + forget.getText() + "</u>"));

    unLoginBtn = (Button) findViewById(R.id.un_login_btn);

    setListener();
  }

  private void login() {
    usr = usrname.getText().toString();
    pass = passwd.getText().toString();
    // The checks run in this order. A space in either field is rejected first, so "a b" with an
    // empty password gets the format message rather than the password prompt. Then an empty
    // username is caught, then an empty password.
    if (usr.contains(" ") || pass.contains(" ")) {
      Toast.makeText(this, "格式错误!", Toast.LENGTH_SHORT).show();
      return;
    }
    if (usr.equals("")) {
      Toast.makeText(this, "请输入用户名!", Toast.LENGTH_LONG).show();
    } else if (pass.equals("")) {
      Toast.makeText(this, "请输入密码!", Toast.LENGTH_LONG).show();
    } else {
      // usr and pass stay in fields so loginResult can pass them to saveAutoLogin.
      new LoginTask(this).execute(new String[] {usr, pass});// 登陆
    }
  }

  private class LoginTask extends AsyncTask<String, String, Boolean> {

    private BaseActivity context;

    public LoginTask(BaseActivity c) {
      context = c;
    }

    @Override
    protected void onPreExecute() {
      context.showProgressDialog();
    }

    @Override
    protected Boolean doInBackground(String... params) {
      boolean success = false;
      try {
        HttpProxy hp = new HttpProxy();
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("name", params[0]));
        form.add(new BasicNameValuePair("pwd", params[1]));
        // The form posts the fields "name" and "pwd", and the URL carries the site id from
        // Contact.CID.
        String result = hp.requestReturnContent(form, UrlHold.ROOT_URL + "/user/login.view?site_id="
            + Contact.CID);
        // Login succeeds only when the body is non-null, does not start with "-1", and holds "id",
        // "sessionid" and "nickname". A missing key throws JSONException and the result stays
        // false.
        if ((result != null) && (!result.startsWith("-1"))) {
          JSONObject obj = new JSONObject(result);
          long userId = obj.getLong("id");
          String sessionid = obj.getString("sessionid");
          String nickname = obj.getString("nickname");
          // 登陆成功
          PropertyManager.getInstance(context).storeSessionID(sessionid, nickname, userId);
          success = true;
        }
      } catch (ClientProtocolException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      context.dismiss();
      if (success) {
        // The global flag is written on both outcomes, so a failed attempt always leaves the app
        // logged out.
        AppContext.getInstance().setLogin(true);
      } else {
        AppContext.getInstance().setLogin(false);
      }
      loginResult(success);
    }
  }

  private void loginResult(boolean result) {
    if (result) {
      closeSoftKeyboard();
      Toast.makeText(this, "登录成功!", Toast.LENGTH_LONG).show();
      // The checkbox state is saved along with the credentials the user typed.
      PropertyManager.getInstance().saveAutoLogin(mChkBox.isChecked(), usr, pass);
      AppContext.getInstance().getTab(TAB_INDEX).backProgress();
      initUnLoginView();
      if (TAB_INDEX < 4) {
        // forLogin is called only for tab indexes below 4.
        AppContext.getInstance().getTab(TAB_INDEX).forLogin();
      }
    } else {
      Toast.makeText(this, R.string.mismatch, Toast.LENGTH_LONG).show();
      return;
    }
  }


  private void setListener() {
    btnLogin.setOnClickListener(this);
    btnRegist.setOnClickListener(this);
    forget.setOnClickListener(this);
    passwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 硬键盘的回车按下和抬起各回调一次, 只在按下时登录
        if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
          // For an action from the on-screen keyboard, keyEvent is null, so that case logs in as
          // well. Returning true consumes the action in both cases.
          login();
        }
        return true;
      }
    });
    unLoginBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Signing out here clears the same state as the sign-out row in InfoCenterActivity, but
        // stays on this screen and shows the login form again.
        AppContext.getInstance().setLogin(false);
        PropertyManager.getInstance().removeSessionID();
        if (PropertyManager.getInstance().autoLogin()) {
          PropertyManager.getInstance().removeAutoLogin();
        }
        initLoginView();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    setContentView(R.layout.login);
    ((Button) findViewById(R.id.btn_right)).setVisibility(View.GONE);

    title = (TextView) findViewById(R.id.title);
    title.setText(model != null ? model.name : getString(R.string.title_dialog_login));

    initBackBtn();

    initView();
  }

  /**
   * Assigned in initView before setListener attaches its click handler.
   */
  Button unLoginBtn;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_regist: // 快速注册
        RegistActivity.launch(this);
        break;
      case R.id.btn_login:// 登陆按钮
        login();
        break;
      case R.id.forget: // 忘记密码
        RetakeActivity.launch(this);
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every resume, so the panel matches login state changed on other screens.
    if (AppContext.getInstance().isLogin()) {
      initUnLoginView();
    } else {
      initLoginView();
    }
  }
}
