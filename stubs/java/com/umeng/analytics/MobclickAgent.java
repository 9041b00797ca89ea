package com.umeng.analytics;

import android.content.Context;

import com.solralix.snake.utils.dLog;

/**
 * Stand-in for Umeng's MobclickAgent, written from the app's callers. Nothing is sent anywhere:
 * each call is only logged.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		dLog.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		dLog.d(TAG, "event " + eventId + " " + label);
	}

	public static void onResume(Context context) {
		dLog.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		dLog.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
