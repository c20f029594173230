package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu map SDK's map view, without map tiles. It shows its centre at the given
 * zoom in a Web Mercator projection (256 pixels for the world at zoom 0), so its spans follow from
 * its size and zoom; it draws its overlays, is dragged by touch (then calls onMapMoveFinish), and
 * offers a tap to its overlays, topmost first. Its children are popups placed at a point.
 */
public class MapView extends ViewGroup {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	MKMapViewListener listener;
	private float downX, downY;
	private GeoPoint downCenter;
	private boolean moved;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setBuiltInZoomControls(boolean on) {
		// the stand-in map draws no zoom buttons
	}

	public MapController getController() {
		return controller;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** Throws until the view has been laid out, as the map has no span before then. */
	public int getLatitudeSpan() {
		if (getHeight() == 0)
			throw new IllegalStateException("map not laid out");
		return fromPixels(0, 0).getLatitudeE6() - fromPixels(0, getHeight()).getLatitudeE6();
	}

	public int getLongitudeSpan() {
		if (getWidth() == 0)
			throw new IllegalStateException("map not laid out");
		return fromPixels(getWidth(), 0).getLongitudeE6() - fromPixels(0, 0).getLongitudeE6();
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		listener = null;
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("map_lat", center.getLatitudeE6());
		state.putInt("map_lng", center.getLongitudeE6());
		state.putInt("map_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		center = new GeoPoint(state.getInt("map_lat"), state.getInt("map_lng"));
		zoom = state.getInt("map_zoom");
		refresh();
	}

	private double worldPixels() {
		return 256 * Math.pow(2, zoom);
	}

	private static double mercatorX(int lngE6) {
		return (lngE6 / 1e6 + 180) / 360;
	}

	private static double mercatorY(int latE6) {
		double lat = Math.toRadians(latE6 / 1e6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}

	Point toPixels(GeoPoint p) {
		double w = worldPixels();
		return new Point((int) Math.round((mercatorX(p.getLongitudeE6()) - mercatorX(center.getLongitudeE6())) * w) + getWidth() / 2,
				(int) Math.round((mercatorY(p.getLatitudeE6()) - mercatorY(center.getLatitudeE6())) * w) + getHeight() / 2);
	}

	GeoPoint fromPixels(int x, int y) {
		double w = worldPixels();
		double mx = mercatorX(center.getLongitudeE6()) + (x - getWidth() / 2) / w;
		double my = mercatorY(center.getLatitudeE6()) + (y - getHeight() / 2) / w;
		return new GeoPoint((int) Math.round(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))) * 1e6),
				(int) Math.round((mx * 360 - 180) * 1e6));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downCenter = center;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (moved || Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				moved = true;
				// the new centre is the point that was under the screen centre less the drag
				center = downCenter;
				center = fromPixels(getWidth() / 2 - Math.round(event.getX() - downX), getHeight() / 2 - Math.round(event.getY() - downY));
				refresh();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (moved) {
				if (listener != null)
					listener.onMapMoveFinish();
			} else {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).tap((int) event.getX(), (int) event.getY(), this))
						break;
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/** A popup is laid out with its bottom centre yOffset pixels above its point. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			PopupParams params = (PopupParams) child.getLayoutParams();
			Point p = toPixels(params.point);
			int left = p.x - child.getMeasuredWidth() / 2;
			int top = p.y - params.yOffset - child.getMeasuredHeight();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	static class PopupParams extends ViewGroup.LayoutParams {
		final GeoPoint point;
		final int yOffset;

		PopupParams(GeoPoint point, int yOffset) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.point = point;
			this.yOffset = yOffset;
		}
	}
}
