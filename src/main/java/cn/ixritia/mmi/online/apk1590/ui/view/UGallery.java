/*
 * Adds only a single-argument constructor to MyGallery, so it keeps the one-page-per-fling
 * behaviour.
 */
package cn.ixritia.mmi.online.apk1590.ui.view;

import android.content.Context;

import cn.ixritia.mmi.online.framework.view.MyGallery;

/**
 * 图片展示Gallery，每次滑动翻一页
 */
public class UGallery extends MyGallery {

	public UGallery(Context context) {
		super(context);
	}
}
