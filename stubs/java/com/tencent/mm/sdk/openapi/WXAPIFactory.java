package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.solralix.snake.utils.dLog;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory, written from the app's callers. The API it hands
 * out behaves as on a phone without WeChat: nothing registers, nothing is sent.
 */
public class WXAPIFactory {

	private static final String TAG = "WXAPIFactory";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NotInstalledApi(appId);
	}

	private static class NotInstalledApi implements IWXAPI {

		private final String appId;

		NotInstalledApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			dLog.d(TAG, "registerApp " + id + ": WeChat not installed");
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			dLog.d(TAG, "sendReq " + (req == null ? null : req.transaction) + " for " + appId + ": WeChat not installed");
			return false;
		}
	}
}
