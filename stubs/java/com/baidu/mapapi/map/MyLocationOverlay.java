package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stands in for the Baidu map SDK's own-location layer: it draws the last fix given to setData as
 * a dot. The location mode is kept; the stand-in does not move the map.
 */
public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		FOLLOWING
	}

	private LocationData data;
	private LocationMode mode;

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data == null)
			return;
		Point p = mapView.toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF1E90FF);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
