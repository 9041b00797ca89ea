package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject (a shared web page), written for the app's SNSUtil.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}
}
