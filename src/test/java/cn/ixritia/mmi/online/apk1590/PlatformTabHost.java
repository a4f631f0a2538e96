package cn.ixritia.mmi.online.apk1590;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's ShadowTabHost and its ShadowTabSpec, which only record the tabs,
 * so that TabHost's own code runs and opens each tab's activity. Named in
 * src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}
}
