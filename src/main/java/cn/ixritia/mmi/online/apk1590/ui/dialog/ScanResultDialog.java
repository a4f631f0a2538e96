/*
 * Shows a scanned string, underlined, with a back/confirm button and, only when isUrl is true, an
 * open button. The choice is reported through the kind of close. The open button, or tapping the
 * text when isUrl is true, cancels the dialog. The other button, the back key, or tapping a
 * non-URL text dismisses it without cancelling, so a cancel listener sees only the open choice.
 */
package cn.ixritia.mmi.online.apk1590.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.R;

/**
 * Dialog for scan result
 */
public class ScanResultDialog extends Dialog implements View.OnClickListener {
	private String url;
	private boolean isUrl;
	private View line;
	private TextView urlView;
	private TextView nag;
	private TextView pos;
	
	public ScanResultDialog(Context context, String url, boolean isUrl) {
		super(context, R.style.DialogTheme);
		this.url = url;
		this.isUrl = isUrl;
	}
	
	private void setClickable() {
		System.out.println("setClickable()... isUrl = " + isUrl);
		if (isUrl) {
			line.setVisibility(View.VISIBLE);
			pos.setVisibility(View.VISIBLE);
			nag.setText(R.string.back);
		} else {
			line.setVisibility(View.GONE);
			pos.setVisibility(View.GONE);
			nag.setText(R.string.confirm);
		}
	}
	
	public String getUrl() {
		return url;
	}
	
	@Override
	public void onBackPressed() {
		dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_url :
			if (isUrl) {
				cancel();
			} else {
				dismiss();
			}
			break;
			
		case R.id.text_nag :
			dismiss();
			break;
			
		case R.id.text_pos :
			cancel();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_scan_result);
		nag = (TextView) findViewById(R.id.text_nag);
		nag.setText(R.string.back);
		nag.setOnClickListener(this);
		
		pos = (TextView) findViewById(R.id.text_pos);
		pos.setOnClickListener(this);
		pos.setText(R.string.open);
		
		urlView = (TextView) findViewById(R.id.result_url);
		urlView.getPaint().setUnderlineText(true);
		urlView.setText(url);
		urlView.setOnClickListener(this);
		
		line = findViewById(R.id.line2);
		setClickable();
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Works on the views through setClickable, so it must be called only after onCreate has run,
	 * as must setUrl; before that the view fields are null.
	 */
	public void setIsUrl(boolean isUrl) {
		this.isUrl = isUrl;
		setClickable();
	}
	
	public void setUrl(String url) {
		this.url = url;
		urlView.setText(this.url);
	}
}
