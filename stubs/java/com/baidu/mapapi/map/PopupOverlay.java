package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stands in for the Baidu map SDK's popup: showPopup puts the view into the MapView above the
 * point (bottom centre yOffset pixels above it); hidePop takes the shown view out again.
 */
public class PopupOverlay {
	private final MapView mapView;
	private View shown;

	public PopupOverlay(MapView mapView, Object clickListener) {
		this.mapView = mapView;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		hidePop();
		mapView.addView(view, new MapView.PopupParams(point, yOffset));
		shown = view;
	}

	public void hidePop() {
		if (shown != null)
			mapView.removeView(shown);
		shown = null;
	}
}
