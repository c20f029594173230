package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the WeChat SDK's entry point, with no WeChat to hand requests to. Every request
 * sent is kept in sentReqs, in order. A share counts as sent (true); a pay request is never paid
 * (false, and no result follows). The WeChat API level reported is the system property
 * doudou.wx.supportapi (default 0x22000001, which supports pay).
 */
public class WXAPIFactory {
	public static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return Integer.decode(System.getProperty("doudou.wx.supportapi", "0x22000001"));
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentReqs.add(req);
				return req instanceof SendMessageToWX.Req;
			}
		};
	}
}
