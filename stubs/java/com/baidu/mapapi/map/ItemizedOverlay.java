package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu map SDK's marker layer. Each item's marker (or the default one) is drawn
 * with its bottom centre on the item's point; a tap on a marker calls onTap(index), a tap elsewhere
 * calls onTap(point, mapView).
 */
public class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;
	private final MapView mapView;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
		mapView.invalidate();
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public void updateItem(OverlayItem item) {
		mapView.invalidate();
	}

	public boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	private Drawable markerAt(Point p, OverlayItem item) {
		Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
		int w = marker.getIntrinsicWidth();
		marker.setBounds(p.x - w / 2, p.y - marker.getIntrinsicHeight(), p.x - w / 2 + w, p.y);
		return marker;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (OverlayItem item : items)
			markerAt(mapView.toPixels(item.getPoint()), item).draw(canvas);
	}

	@Override
	boolean tap(int x, int y, MapView mapView) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (markerAt(mapView.toPixels(items.get(i).getPoint()), items.get(i)).getBounds().contains(x, y))
				return onTap(i);
		}
		return onTap(mapView.fromPixels(x, y), mapView);
	}
}
