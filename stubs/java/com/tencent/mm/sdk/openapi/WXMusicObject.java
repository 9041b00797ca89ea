package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXMusicObject (a shared song: its page and its stream), written for
 * the app's SNSUtil.
 */
public class WXMusicObject implements WXMediaMessage.IMediaObject {

	public String musicUrl;

	public String musicDataUrl;
}
