package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Stands in for the Umeng update service, which never has a newer version here: the settings are
 * kept, update finds nothing and says nothing, and forceUpdate (the user's own check) tells the
 * user the app is up to date.
 */
public class UmengUpdateAgent {
	private static boolean deltaUpdate;
	private static boolean updateOnlyWifi;

	public static void setDeltaUpdate(boolean delta) {
		deltaUpdate = delta;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
