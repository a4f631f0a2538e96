package cn.ixritia.mmi.online.apk1590;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host for the pages of an ActivityGroup (the tabs and the pages inside a tab): Robolectric
 * can't launch them through ActivityThread as LocalActivityManager does, so they are launched
 * with Robolectric's controller under the same rules: an id already in use with an equal intent
 * and no FLAG_ACTIVITY_CLEAR_TOP is shown again, otherwise its activity is destroyed and a new one
 * started; the window returned is the page's, whose decor view the group shows.
 * Named in src/test/resources/robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, ActivityController<? extends Activity>> pages = new HashMap<String, ActivityController<? extends Activity>>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// The entry is taken out first and put back below with whichever page ends up shown, the
		// old one or a new one.
		ActivityController<? extends Activity> old = pages.remove(id);
		if (old != null) {
			// An equal intent without FLAG_ACTIVITY_CLEAR_TOP shows the existing page again, with
			// its state kept.
			if (old.get().getIntent().filterEquals(intent) && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
				pages.put(id, old);
				current = old.get();
				return current.getWindow();
			}
			// The replaced page is paused, stopped and destroyed before its successor is built.
			old.pause().stop().destroy();
		}
		Class<? extends Activity> type;
		try {
			// Only explicit intents work: a null component throws a NullPointerException, and an
			// unknown class becomes an IllegalArgumentException.
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		ActivityController<? extends Activity> page = Robolectric.buildActivity(type, intent);
		page.create();
		// The parent is set after create, so onCreate runs without one; from onStart on, the page
		// has the group as its parent.
		ReflectionHelpers.setField(Activity.class, page.get(), "mParent", ReflectionHelpers.getField(realManager, "mParent"));
		page.start().postCreate(null).resume().postResume();
		pages.put(id, page);
		current = page.get();
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}
}
