package cn.ixritia.mmi.online.apk1590.app;

import cn.ixritia.mmi.online.apk1590.app.nofify.NotifyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric runs this in place of the manifest's Application (its name with "Test" before it).
 * The app's singletons outlive a test in Robolectric's class loader, holding the last test's
 * Application, tabs and login; each test starts as a new process would, with them cleared.
 */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		for (Class<?> c : new Class<?>[] { AppContext.class, PropertyManager.class, TimerManager.class, NotifyManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only static fields of the class's own type, its instance, are cleared; other
				// static fields keep their values.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					try {
						f.setAccessible(true);
						f.set(null, null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		// The fields are cleared before the Application's own start-up runs, so it finds them
		// null.
		super.onCreate();
	}
}
