package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener, written from the app's callers: how Tencent answers a
 * login or a share. onComplete gets the answer as a JSONObject passed as Object.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
