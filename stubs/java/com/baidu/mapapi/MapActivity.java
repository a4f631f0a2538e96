// Stand-in for the map SDK's MapActivity (the SDK is served by no registry): an Activity that the map manager is handed to.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
