package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu location SDK's client, on a device that stays where the settings put it:
 * once started it gives every registered listener, on the UI thread, a fix read from the system
 * properties doudou.location.lat, doudou.location.lng (degrees, in the requested coordinate type)
 * and doudou.location.radius (metres) at the time of each fix; again every scan span, or once when
 * the span is 0, until it is stopped.
 */
public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("doudou.location.lat", "28.440886")),
					Double.parseDouble(System.getProperty("doudou.location.lng", "104.715807")),
					Float.parseFloat(System.getProperty("doudou.location.radius", "30")), 0);
			for (BDLocationListener listener : listeners)
				listener.onReceiveLocation(location);
			if (option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.post(fix);
	}

	public void stop() {
		handler.removeCallbacks(fix);
	}
}
