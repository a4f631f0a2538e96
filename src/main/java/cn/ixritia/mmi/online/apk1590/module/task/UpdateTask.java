/*
 * Downloads a file into a temporary APK while a horizontal dialog shows kilobytes received, then
 * opens the system package installer if FileManager reports an APK. Cancelling the dialog sets a
 * flag that the read loop checks on each chunk, and the partial file is deleted. The dialog
 * created in onPreExecute is the one onProgressUpdate fills and onPostExecute dismisses.
 */
package cn.ixritia.mmi.online.apk1590.module.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;
import cn.ixritia.mmi.online.framework.file.FileManager;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

public class UpdateTask extends AsyncTask<String, Integer, Integer> {
	private boolean isSetMax = false;
	private boolean isCanceled = false;
	private long length;
	private long loaded;
	private MainActivity main;
	private File temp;
	ProgressDialog progress;
	public UpdateTask(MainActivity main) {
		super();
		this.main = main;
	}
	@Override
	protected Integer doInBackground(String... url) {
		try {
			HttpEntity entity = new HttpProxy().httpPost(url[0]);
			InputStream is = entity.getContent();
			// Read on the first progress update to set the bar's maximum; HttpEntity reports a
			// negative length when the size is unknown.
			length = entity.getContentLength();
			temp = FileManager.getInstance().createTempApk();
			OutputStream os = new FileOutputStream(temp);
			byte[] buffer = new byte[1024];
			int len = -1;
			try {
				// Cancelling takes effect at the next read of up to 1024 bytes.
				while((len = is.read(buffer)) != -1){
					if(isCanceled){
						if(temp.exists()){
							temp.delete();
						}
						return null;
					}
					os.write(buffer, 0, len);
					publishProgress(len);
				}
				os.flush();
				os.close();
				is.close();
				// The temp file is renamed only after the whole stream has been written and
				// closed.
				FileManager.getInstance().renameTempApk(temp);
			} catch (IOException e) {
				if(temp.exists()){
					temp.delete();
				}
			} finally {
				os.close();
				is.close();
			}
		} catch (IOException e) {
			if(temp != null && temp.exists()){
				temp.delete();
			}
		}
		return null;
	}
	@Override
    protected void onPostExecute(Integer result) {
		if(progress != null)
			progress.dismiss();
		// Whether the installer opens depends on checkApkExist, not on the task's result, which is
		// always null.
		File file = FileManager.getInstance().checkApkExist();
		if(file != null){
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			intent.setAction(Intent.ACTION_VIEW);  
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
			main.startActivity(intent);  
		}
		super.onPostExecute(result);
	}
	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(main);
		progress.setTitle("downloading...");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				isCanceled = true;
			}});
		progress.show();
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(!isSetMax){
			isSetMax = true;
			// The cast applies before the division, so 2,097,152 bytes gives a maximum of 2048
			// steps of 1 KB each.
			progress.setMax((int)length / 1024);
		}
		// Chunks of 1024, 1024 and 512 bytes add up to 2560, shown as progress 2.
		loaded += values[0];
		progress.setProgress((int) (loaded / 1024));
	}
}
