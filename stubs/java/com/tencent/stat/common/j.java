package com.tencent.stat.common;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the analytics SDK's helpers: a puts a value only when it is not empty, w counts the
 * events of this process (1, 2, ...), n is the app's versionName.
 */
public class j {
	private static int eventIndex;

	public static void a(JSONObject json, String key, String value) throws JSONException {
		if (value != null && value.length() > 0)
			json.put(key, value);
	}

	public static synchronized int w(Context context) {
		return ++eventIndex;
	}

	public static String n(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
