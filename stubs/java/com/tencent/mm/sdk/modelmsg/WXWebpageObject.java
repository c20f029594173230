package com.tencent.mm.sdk.modelmsg;

/**
 * Stands in for the WeChat SDK's web page share content.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
