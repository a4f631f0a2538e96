/*
 * Resolves drawable resource ids from names built at run time, so an icon can be chosen from a
 * code string.
 */
package cn.ixritia.mmi.online.framework.util;

import android.content.Context;

/**
 * 按名称查找资源，找不到时返回0
 */
public class ResourceUtil {

	public static int getDrableResourceID(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** 图标编号对应的普通状态图标 icon_base_up_N */
	public static int getBaseUpIcon(Context context, String icon) {
		// For icon "3" it looks up the drawable icon_base_up_3; getBaseDownIcon does the same with
		// the down prefix.
		return getDrableResourceID(context, "icon_base_up_" + icon);
	}

	/** 图标编号对应的选中状态图标 icon_base_down_N */
	public static int getBaseDownIcon(Context context, String icon) {
		return getDrableResourceID(context, "icon_base_down_" + icon);
	}
}
