/*
 * Empties the directory at Contact.getSavePath() on a background thread and shows a toast saying
 * whether anything was there. deleteSubFiles walks the tree and reports whether the top level had
 * any entries. doInBackground then tries to remove the root itself.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;

import java.io.File;

public class DeletaCacheTask extends AsyncTask<Void, Void, Boolean>{
	private Context context;
	public DeletaCacheTask(Context context){
		this.context = context;
	}
	
	/**
	 * It returns true when this directory had at least one entry, whether or not each delete
	 * succeeded. A nested directory is removed only when it was already empty at the time it was
	 * visited.
	 */
	private boolean deleteSubFiles(File file) {
		boolean flag = false;
		if (!file.exists()) {
			return flag;
		}
		File files[] = file.listFiles();// 取得文件下所有子文件夹

		if (files == null) {
			return flag;
		}

		// 如果文件夹为空，删除它并返回
		if (files.length == 0) {
			// An empty directory is removed but reports false, which later shows the no-cache
			// toast.
			file.delete();
			return flag;
		}

		// 如果文件夹不为空，逐一删除下面的子文件
		for (File file2 : files) {
			if (file2.isDirectory())
				deleteSubFiles(file2);
			else
				file2.delete();

			flag = true;
		}
		return flag;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean flag = false;
		File file = new File(Contact.getSavePath());
		flag = deleteSubFiles(file);
		
		// File.delete removes a directory only when it is empty, so this succeeds only after all
		// its contents are gone.
		if(file.exists()){
			file.delete();
		}
		
		return flag;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		// Example: a cache holding two files gives true and the success toast; a missing or empty
		// cache gives false and the no-cache toast.
		if(result){
			Toast.makeText(context, R.string.clean_cache_success, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, R.string.no_cache, Toast.LENGTH_SHORT).show();
		}
	}
}
