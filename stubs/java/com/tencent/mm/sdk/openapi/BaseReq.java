package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's BaseReq (the base of every request sent through IWXAPI.sendReq),
 * written for the app's SNSUtil.
 */
public abstract class BaseReq {

	/** Caller-chosen id that WeChat echoes back in its response. */
	public String transaction;
}
