package com.tencent.stat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stands in for the analytics SDK's settings. The app key and install channel are the ones set
 * here, else the application meta-data StatAppKey and StatInstallChannel of the manifest; the
 * custom user id is the one set here, if any.
 */
public class StatConfig {
	private static String appKey;
	private static String installChannel;
	private static String customUserId;

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static void setInstallChannel(String channel) {
		installChannel = channel;
	}

	public static void setCustomUserId(Context context, String userId) {
		customUserId = userId;
	}

	public static String getAppKey(Context context) {
		return appKey != null ? appKey : metaData(context, "StatAppKey");
	}

	public static String getInstallChannel(Context context) {
		return installChannel != null ? installChannel : metaData(context, "StatInstallChannel");
	}

	public static String getCustomUserId(Context context) {
		return customUserId;
	}

	private static String metaData(Context context, String name) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
