package com.baidu.mapapi;

import android.app.Application;

/**
 * Stands in for the Baidu map SDK's engine manager. The stand-in map needs no engine, key or
 * network, so init always succeeds.
 */
public class BMapManager {
	public BMapManager(Application application) {
	}

	public boolean init(Object listener) {
		return true;
	}

	public void destroy() {
	}
}
