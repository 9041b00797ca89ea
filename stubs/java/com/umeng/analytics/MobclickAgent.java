package com.umeng.analytics;

import android.content.Context;

import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Umeng's MobclickAgent, written from the app's callers. Nothing is sent anywhere:
 * each call is logged and kept in an in-memory list (events()) so it can be checked.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onEvent(Context context, String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("event " + eventId + " " + label);
	}

	public static void onResume(Context context) {
		record("resume " + name(context));
	}

	public static void onPause(Context context) {
		record("pause " + name(context));
	}

	/**
	 * The calls recorded so far, oldest first, as "event ID", "event ID LABEL", "resume CLASS" or
	 * "pause CLASS".
	 */
	public static List<String> events() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	private static void record(String entry) {
		dLog.d(TAG, entry);
		events.add(entry);
	}

	private static String name(Context context) {
		return context == null ? null : context.getClass().getSimpleName();
	}
}
