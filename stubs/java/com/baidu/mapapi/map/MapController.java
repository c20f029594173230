package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stands in for the Baidu map SDK's map controller: it sets its MapView's centre and zoom.
 * animateTo moves at once and reports the finished animation to the map's listener on the next
 * turn of the UI thread.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.refresh();
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.refresh();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
		mapView.post(new Runnable() {
			@Override
			public void run() {
				if (mapView.listener != null)
					mapView.listener.onMapAnimationFinish();
			}
		});
	}
}
