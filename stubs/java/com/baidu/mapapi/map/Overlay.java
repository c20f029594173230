package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * Stands in for the Baidu map SDK's overlay base: a layer MapView draws and offers taps to.
 */
public abstract class Overlay {
	void draw(Canvas canvas, MapView mapView) {
	}

	boolean tap(int x, int y, MapView mapView) {
		return false;
	}
}
