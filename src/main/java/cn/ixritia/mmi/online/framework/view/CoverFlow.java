/*
 * Reuses GalleryFlow's rotation and zoom unchanged and adds only a constructor.
 */
package cn.ixritia.mmi.online.framework.view;

import android.content.Context;

/**
 * 封面流Gallery，效果同GalleryFlow
 */
public class CoverFlow extends GalleryFlow {

	public CoverFlow(Context context) {
		super(context);
	}
}
