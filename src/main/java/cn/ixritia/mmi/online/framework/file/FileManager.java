/*
 * Keeps the downloaded update package in the save directory as two files: a temporary one that
 * receives the download, and the final one produced by renaming it. A download calls
 * createTempApk, writes into the returned file, then calls renameTempApk. Because the final name
 * appears only after the rename, checkApkExist does not report a half-written download.
 */
package cn.ixritia.mmi.online.framework.file;

import cn.ixritia.mmi.online.apk1590.app.Contact;

import java.io.File;
import java.io.IOException;

/**
 * 管理下载的升级安装包：先下载到临时文件，下载完成后改名
 */
public class FileManager {

	private static final String APK_NAME = "update.apk";
	private static final String TEMP_NAME = "update.apk.tmp";

	private static FileManager instance;

	/**
	 * Created lazily; synchronized so that concurrent first calls get the same instance.
	 */
	public static synchronized FileManager getInstance() {
		if (instance == null) {
			instance = new FileManager();
		}
		return instance;
	}

	/**
	 * 新建临时文件，并删除以前下载的安装包
	 */
	public File createTempApk() throws IOException {
		File dir = new File(Contact.getSavePath());
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("can not create " + dir);
		}
		// The old package is deleted first, so checkApkExist reports no package until the new
		// download has been renamed into place.
		new File(dir, APK_NAME).delete();
		File temp = new File(dir, TEMP_NAME);
		temp.delete();
		temp.createNewFile();
		return temp;
	}

	public boolean renameTempApk(File temp) {
		// Returns the result of File.renameTo; when it is false, the temporary file stays where it
		// is and no package is reported.
		return temp.renameTo(new File(Contact.getSavePath(), APK_NAME));
	}

	/**
	 * 下载完成的安装包，没有时返回null
	 */
	public File checkApkExist() {
		File apk = new File(Contact.getSavePath(), APK_NAME);
		return apk.exists() ? apk : null;
	}
}
