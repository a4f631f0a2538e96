/*
 * Static settings shared across the app, plus the paths of its cache on external storage.
 */
package cn.ixritia.mmi.online.apk1590.app;

import android.os.Environment;

/**
 * 全局常量，由AppContext从assets/app.cfg和sdk.cfg读入
 */
public class Contact {

	/** 站点ID */
	public static String CID;
	/** 0:正式 1:测试，检查更新时上报 */
	public static int buildType;
	/** 界面风格 -1:退出 0:文字按钮 1:图片按钮和圆角背景 */
	public static int style;
	/** 客服SDK的key */
	public static String sdkID;

	/**
	 * 应用缓存的根目录(外部存储)，清除缓存时整个删除
	 */
	public static String getSavePath() {
		// The returned path ends with a slash, so subdirectory names such as list_img/ are
		// appended directly.
		return Environment.getExternalStorageDirectory().getPath() + "/apk1590/";
	}

	/**
	 * 列表图片的缓存目录，在getSavePath()下
	 */
	public static String getListImgSavePath() {
		return getSavePath() + "list_img/";
	}
}
