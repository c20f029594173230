package com.gx.doudou.base;

import com.gx.doudou.util.URLs;

/**
 * Absolute addresses on the app's server for handler paths and uploaded images.
 */
public class MyHttp {

	// 服务器处理程序，例如 "CommonImage.ashx?id="
	public static String getAbsoluteUrl(String relativeUrl) {
		return URLs.BaseURL_Pub + relativeUrl;
	}

	// 上传的图片
	public static String getAbsoluteImageUrl(String relativeUrl) {
		return URLs.BaseURL_Admin_Upload + relativeUrl;
	}

	// 交易信息的图片
	public static String getAbsoluteImageUrl_Jiaoyi(String relativeUrl) {
		return URLs.BaseURL_Admin_Upload + "jiaoyi/" + relativeUrl;
	}
}
