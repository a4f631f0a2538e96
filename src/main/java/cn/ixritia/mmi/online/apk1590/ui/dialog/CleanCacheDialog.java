/*
 * Turns the common simple dialog into a confirmation for clearing the cache: the title comes from
 * a string resource, and the positive button closes the dialog and starts a DeletaCacheTask with
 * the same context.
 */
package cn.ixritia.mmi.online.apk1590.ui.dialog;

import android.content.Context;
import android.view.View;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.module.task.DeletaCacheTask;

/**
 * 清除缓存的确认框，确定后删除缓存目录
 */
public class CleanCacheDialog extends SimpleCommonDialog {

	public CleanCacheDialog(final Context context) {
		super(context);
		setTitle(context.getString(R.string.clean_cache));
		setPosListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the task starts, so it is not left showing while
				// the task runs.
				dismiss();
				new DeletaCacheTask(context).execute();
			}
		});
	}
}
