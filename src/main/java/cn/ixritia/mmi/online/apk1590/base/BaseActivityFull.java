/*
 * Base activity giving subclasses a way to hide the soft keyboard and to show or dismiss a
 * progress dialog.
 */
package cn.ixritia.mmi.online.apk1590.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.ixritia.mmi.online.apk1590.R;

/**
 * @描述: 基类（各个Activity）
 */
public class BaseActivityFull extends Activity {

    private  ProgressDialog progress;

    /**
     * 关闭软键盘
     */
    public void closeSoftKeyboard(){
        //1.得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            //如果开启
            //2.关闭软键盘!!
            View view = this.getCurrentFocus();
            if (view != null){
                // Hiding needs a window token, so with no focused view the keyboard is left as it
                // is.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void dismiss(){
        if(progress != null){
            progress.dismiss();
        }
    }

    public void showProgressDialog(){
        // Each call creates a new dialog and replaces the reference, so dismiss closes only the
        // latest one.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.base_activity_progress_message));
        progress.show();
    }
}
