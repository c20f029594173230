package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the QQ sign-in SDK, with one local account and no sign-in screen. Its openid,
 * access token, nickname, gender and figure URL come from the system properties doudou.qq.openid,
 * doudou.qq.token, doudou.qq.nickname, doudou.qq.gender and doudou.qq.figureurl (by default the
 * QQ avatar address of this app id and openid) when login is called. The session is the device's,
 * shared by every instance, until logout.
 */
public class Tencent {
	private static volatile String openId;
	private static volatile String accessToken;
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Signs the account in and answers the listener on the UI thread. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		openId = System.getProperty("doudou.qq.openid", "0123456789ABCDEF0123456789ABCDEF");
		accessToken = System.getProperty("doudou.qq.token", "FEDCBA9876543210FEDCBA9876543210");
		final JSONObject response = json("ret", 0, "openid", openId, "access_token", accessToken);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	/** Sign-in needs no screen here, so no result comes back through this. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return openId != null;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
	}

	/** Serves user/get_simple_userinfo for the signed-in account; anything else answers ret -1. */
	public JSONObject request(String graphPath, Bundle params, String httpMethod) {
		String id = openId;
		if (id == null || !graphPath.equals("user/get_simple_userinfo"))
			return json("ret", -1, "msg", id == null ? "not signed in" : "unknown graph path " + graphPath);
		String figure = System.getProperty("doudou.qq.figureurl", "http://q.qlogo.cn/qqapp/" + appId + "/" + id);
		return json("ret", 0, "msg", "",
				"nickname", System.getProperty("doudou.qq.nickname", "QQ用户"),
				"gender", System.getProperty("doudou.qq.gender", "男"),
				"figureurl_qq_1", figure + "/40",
				"figureurl_qq_2", figure + "/100");
	}

	private static JSONObject json(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2)
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return json;
	}
}
