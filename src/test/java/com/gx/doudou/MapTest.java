package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Spinner;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.gx.doudou.util.URLs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

/** Job 23, the map: business types, markers of the businesses in view, a tapped marker opens its business. */
public class MapTest extends AppTest {

	/** The markers on the map, once the map has asked for them (its first request waits 350 ms). */
	static List<OverlayItem> markers(MainTabMap map) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		List<OverlayItem> l = new ArrayList<>();
		if (map.mMapView.getOverlays().isEmpty())
			return l;
		ItemizedOverlay o = (ItemizedOverlay) map.mMapView.getOverlays().get(0);
		try {
			while (true)
				l.add(o.getItem(l.size()));
		} catch (IndexOutOfBoundsException end) {
			return l;
		}
	}

	static List<String> titles(MainTabMap map) {
		List<String> t = new ArrayList<>();
		for (OverlayItem i : markers(map))
			t.add(i.getTitle());
		return t;
	}

	static void touch(MapView v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void businessAddressShowsMarkersAroundAndTapOpensBusiness() throws Exception {
		// as Item_Biz sends a business's place: x = latitude, y = longitude
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabMap.class)
				.putExtra("x", 28.4412).putExtra("y", 104.7161).putExtra("name", "老巡场凉糕");
		MainTabMap map = Robolectric.buildActivity(MainTabMap.class, intent).setup().get();
		MapView mv = map.mMapView;
		assertTrue(waitUntil(() -> titles(map).contains("老巡场凉糕")));
		assertEquals(28441200, mv.getMapCenter().getLatitudeE6());
		assertEquals(104716100, mv.getMapCenter().getLongitudeE6());
		// only the businesses inside the map's bounds: 刘家黄粑 lies south of them
		assertFalse(titles(map).contains("刘家黄粑"));
		for (OverlayItem i : markers(map)) {
			assertTrue(Math.abs(i.getPoint().getLatitudeE6() - 28441200) <= mv.getLatitudeSpan() / 2);
			assertTrue(Math.abs(i.getPoint().getLongitudeE6() - 104716100) <= mv.getLongitudeSpan() / 2);
		}

		// a tap on the business's marker (drawn above its point, the centre) pops up its name
		touch(mv, MotionEvent.ACTION_DOWN, mv.getWidth() / 2, mv.getHeight() / 2 - 5);
		touch(mv, MotionEvent.ACTION_UP, mv.getWidth() / 2, mv.getHeight() / 2 - 5);
		Button popup = (Button) mv.getChildAt(0);
		assertEquals("老巡场凉糕", popup.getText().toString());
		popup.performClick();
		Intent biz = shadowOf(map).getNextStartedActivity();
		assertEquals(Item_Biz.class.getName(), biz.getComponent().getClassName());
		assertEquals("b1", biz.getStringExtra("id"));
		assertEquals("老巡场凉糕", biz.getStringExtra("name"));
	}

	@Test
	public void typeFiltersMarkersAndMovingTheMapReloadsThem() throws Exception {
		// 老巡场凉糕's logo is a small one, 40 pixels square, already in the image loader's cache
		DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		ImageLoader.getInstance().getMemoryCache().put(MemoryCacheUtil.generateKey(URLs.BaseURL_MapMarker_Img + "b1.png",
				new ImageSize(screen.widthPixels, screen.heightPixels)), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		ActivityController<MainTabMap> shown = Robolectric.buildActivity(MainTabMap.class).setup();
		MainTabMap map = shown.get();
		assertTrue(waitUntil(() -> titles(map).contains("老巡场凉糕")));
		assertFalse(map.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, HomeTest.VOLUME));
		Spinner types = map.findViewById(R.id.spinner_biz_type);
		assertEquals("所有类别", types.getAdapter().getItem(0));
		int fun = 1;
		while (!"休闲娱乐".equals(types.getAdapter().getItem(fun)))
			fun++;
		types.setSelection(fun);
		// no KTV in view around the town centre; dragging the map to the one in the south-west shows it
		assertTrue(waitUntil(() -> titles(map).isEmpty()));
		MapView mv = map.mMapView;
		int x = 10, y = mv.getHeight() - 10;
		touch(mv, MotionEvent.ACTION_DOWN, x, y);
		touch(mv, MotionEvent.ACTION_MOVE, x + 280, y - 179);
		touch(mv, MotionEvent.ACTION_UP, x + 280, y - 179);
		assertTrue(waitUntil(() -> titles(map).equals(Arrays.asList("欢唱KTV"))));

		// once the map is closed, the device's moves no longer reach it
		double lat = map.locData.latitude;
		shown.pause().stop().destroy();
		System.setProperty("doudou.location.lat", "28.5");
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		} finally {
			System.clearProperty("doudou.location.lat");
		}
		assertEquals(lat, map.locData.latitude, 0);
	}
}
