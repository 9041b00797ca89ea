package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPI, written from the app's callers (SNSUtil). WeChat cannot be
 * reached here, so the instances from WXAPIFactory answer as if WeChat were not installed.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
