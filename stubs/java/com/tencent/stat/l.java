package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.tencent.stat.common.m_2;

import java.util.UUID;

/**
 * Stands in for the analytics SDK's user store. b gives the device's user: its id is the device's
 * ANDROID_ID (a random one if the device has none), kept in preferences; it is a new user (type 1)
 * when no id was kept yet; the MAC address comes from the Wi-Fi service.
 */
public class l {
	private static l instance;
	private m_2 user;

	public static synchronized l a(Context context) {
		if (instance == null)
			instance = new l();
		return instance;
	}

	public synchronized m_2 b(Context context) {
		if (user == null) {
			SharedPreferences sp = context.getSharedPreferences("stat_user", Context.MODE_PRIVATE);
			String id = sp.getString("id", null);
			int type = id == null ? 1 : 0;
			if (id == null) {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (id == null)
					id = UUID.randomUUID().toString();
				sp.edit().putString("id", id).commit();
			}
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			user = new m_2(id, wifi.getConnectionInfo().getMacAddress(), type);
		}
		return user;
	}
}
