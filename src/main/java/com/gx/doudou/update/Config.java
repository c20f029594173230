/*
 * Holds the update server folder and reads the installed app's version code and name from the
 * package manager.
 */
package com.gx.doudou.update;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.gx.doudou.util.URLs;

/**
 * Update settings: the server folder holding doudou.txt and doudou.apk, and the installed version.
 */
public class Config {

	/**
	 * The update folder lies under the app's base server URL.
	 */
	public static final String UPDATE_SERVER = URLs.BaseURL + "update/";

	public static int getVerCode(Context context) {
		// Stays -1 when the app's own package info cannot be found.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
}
