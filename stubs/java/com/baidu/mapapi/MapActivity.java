// Stand-in for the map SDK's MapActivity (the SDK is served by no registry): an Activity that holds the map manager.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
