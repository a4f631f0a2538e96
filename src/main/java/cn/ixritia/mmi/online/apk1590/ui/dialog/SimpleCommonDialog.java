/*
 * Builds a dialog with a title, a message and two buttons from values set beforehand through the
 * setters, which return the dialog for chaining except setMessage. The fields are read only in
 * onCreate, so they must be set before the dialog is first shown; a null field keeps the layout's
 * own text. Without a negative listener the negative button just cancels the dialog. Without a
 * positive listener the positive button gets no click handler.
 */
package cn.ixritia.mmi.online.apk1590.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;

public class SimpleCommonDialog extends Dialog {
	private String title;
	private String neg;
	private String pos;
	private String message;
	private View.OnClickListener negListener;
	private View.OnClickListener posListener;

	public SimpleCommonDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_dialog_simple_common);
		if (title != null) {
			((TextView) findViewById(R.id.dialog_title)).setText(title);
		}
		if (message != null) {
			((TextView) findViewById(R.id.dialog_message)).setText(message);
		}
		TextView posView = (TextView) findViewById(R.id.text_pos);
		if (pos != null) {
			posView.setText(pos);
		}
		if (posListener != null) {
			posView.setOnClickListener(posListener);
		}
		TextView negView = (TextView) findViewById(R.id.text_nag);
		if (neg != null) {
			negView.setText(neg);
		}
		if (negListener == null) {
			negView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		} else {
			negView.setOnClickListener(negListener);
		}
		super.onCreate(savedInstanceState);
	}

	public SimpleCommonDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public SimpleCommonDialog setNegative(String neg) {
		this.neg = neg;
		return this;
	}

	public SimpleCommonDialog setPositive(String pos) {
		this.pos = pos;
		return this;
	}
	
	/**
	 * Returns void, so it cannot sit in the middle of a setter chain.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public SimpleCommonDialog setNegListener(
			View.OnClickListener negListener) {
		this.negListener = negListener;
		return this;
	}

	public SimpleCommonDialog setPosListener(
			View.OnClickListener posListener) {
		this.posListener = posListener;
		return this;
	}
}
