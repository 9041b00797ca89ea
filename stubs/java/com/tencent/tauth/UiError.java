package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError, written from the app's callers: the error handed to
 * IUiListener.onError.
 */
public class UiError {
}
