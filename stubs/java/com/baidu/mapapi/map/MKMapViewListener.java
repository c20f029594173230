package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stands in for the Baidu map SDK's map-event listener; MapView calls onMapMoveFinish after a drag
 * and MapController calls onMapAnimationFinish after animateTo.
 */
public interface MKMapViewListener {
	void onMapMoveFinish();

	void onMapLoadFinish();

	void onMapAnimationFinish();

	void onGetCurrentMap(Bitmap bitmap);

	void onClickMapPoi(MapPoi poi);
}
