package com.tencent.mm.sdk.modelbase;

/**
 * Stands in for the WeChat SDK's request base, shared by share and pay requests.
 */
public abstract class BaseReq {
	public String transaction;
}
