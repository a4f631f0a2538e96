/*
 * Placeholder activity with no behaviour beyond what Activity itself provides.
 */
package cn.ixritia.mmi.online.apk1590.module.zxing.share;

import android.app.Activity;

public final class ShareActivity extends Activity  {
}
