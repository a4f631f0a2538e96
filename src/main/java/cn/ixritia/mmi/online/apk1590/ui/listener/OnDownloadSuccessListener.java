/*
 * Declares one callback that takes a list of BaseModel items.
 */
package cn.ixritia.mmi.online.apk1590.ui.listener;

import cn.ixritia.mmi.online.apk1590.model.BaseModel;

import java.util.List;

public interface OnDownloadSuccessListener {
	public void onDownloadSuccess(List<BaseModel> list);
}
