package cn.ixritia.mmi.online.apk1590;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's ShadowViewAnimator, which keeps the shown child apart from
 * ViewAnimator's own, so that a tab group's ViewFlipper shows the page below when the top one is
 * removed, as ViewAnimator does. Named in src/test/resources/robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class PlatformViewAnimator extends ShadowViewGroup {
}
