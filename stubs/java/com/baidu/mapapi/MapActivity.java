// Stand-in for the map SDK's MapActivity (the SDK is served by no registry): an Activity that holds the map manager.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	private BMapManager manager;

	public boolean initMapActivity(BMapManager manager) {
		this.manager = manager;
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
