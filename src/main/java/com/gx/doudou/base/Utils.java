/*
 * Reports whether external storage is present, returning true only for the MEDIA_MOUNTED state.
 */
package com.gx.doudou.base;

import android.os.Environment;

public class Utils {

	/**
	 * 判断是否有存储卡
	 */
	public static boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

}
