/*
 * Builds a title-and-two-button dialog from values stored by chainable setters before it is shown.
 * onCreate inflates the layout and copies each non-null value into its view; fields changed after
 * the first show do not reach the views. The negative button falls back to cancelling the dialog,
 * while the positive button does nothing unless a listener was set.
 */
package cn.ixritia.mmi.online.apk1590.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;

/**
 * The simplest sample dialog
 * 
 */
public class SimpleDialog extends Dialog {
    //标题
    private String title;
    //肯定按钮的文字
    private String pos;
    //否定按钮的文字
    private String neg;
    //消极的监听
    private View.OnClickListener negListener;
    //积极的监听
    private View.OnClickListener posListener;

    /**
     * 简单对话框
     * @param context
     */
    public SimpleDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_dialog_simple);
        //标题
        if (title != null) {
            ((TextView) findViewById(R.id.dialog_title)).setText(title);
        }
        //肯定按钮
        TextView posView = (TextView) findViewById(R.id.text_pos);
        if (pos != null) {
            posView.setText(pos);
        }
        //肯定按钮的点击监听
        if (posListener != null) {
            // With no listener the positive button has no click handler, so tapping it leaves the
            // dialog open.
            posView.setOnClickListener(posListener);
        }
        //取消框
        TextView negView = (TextView) findViewById(R.id.text_nag);
        if (neg != null) {
            negView.setText(neg);
        }
        //如果消极的监听为空的话
        if (negListener == null) {
            // The default handler cancels, so any OnCancelListener on the dialog runs as well as
            // the dismissal.
            negView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消移除
                    cancel();
                }
            });
        } else {
            //如果设置了消极的监听状态
            negView.setOnClickListener(negListener);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置标题
     * @param title
     * @return
     */
    public SimpleDialog setTitle(String title) {
        // String arguments resolve to this overload instead of Dialog.setTitle(CharSequence); the
        // value is only stored and reaches dialog_title in onCreate.
        this.title = title;
        return this;
    }

    /**
     * 设置否定标题
     * @param neg
     * @return
     */
    public SimpleDialog setNegative(String neg) {
        this.neg = neg;
        return this;
    }

    /**
     * 设置积极
     * @param pos
     * @return
     */
    public SimpleDialog setPositive(String pos) {
        this.pos = pos;
        return this;
    }

    /**
     * 设置消极的监听
     * @param negListener
     * @return
     */
    public SimpleDialog setNegListener(
            View.OnClickListener negListener) {
        this.negListener = negListener;
        return this;
    }

    /**
     * 设置积极的监听
     * @param posListener
     * @return
     */
    public SimpleDialog setPosListener(
            View.OnClickListener posListener) {
        this.posListener = posListener;
        return this;
    }
}
