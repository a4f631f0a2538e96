// Stand-in for the map SDK's manager (the SDK is served by no registry): it keeps the key and a started flag.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private String key;
	private boolean started;

	public BMapManager(Context context) {
	}

	/** listener: the SDK's general listener; the stand-in reports nothing to it. */
	public boolean init(String key, Object listener) {
		this.key = key;
		return true;
	}

	public boolean start() {
		started = key != null;
		return started;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		stop();
		key = null;
	}
}
