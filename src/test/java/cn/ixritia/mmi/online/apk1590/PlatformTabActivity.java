package cn.ixritia.mmi.online.apk1590;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Takes the place of Robolectric's ShadowTabActivity, so that TabActivity uses the TabHost of its
 * layout. Named in src/test/resources/robolectric.properties.
 */
@Implements(TabActivity.class)
public class PlatformTabActivity extends ShadowActivity {
}
