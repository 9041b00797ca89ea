package com.umeng.fb;

import android.content.Context;

import com.solralix.snake.utils.dLog;

/**
 * Stand-in for Umeng's FeedbackAgent, written from the app's caller (the settings "feedback"
 * button). Umeng's feedback service and its conversation screen are not available, so it only
 * logs the request.
 */
public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		dLog.d(TAG, "feedback requested from " + (context == null ? null : context.getClass().getSimpleName()));
	}
}
