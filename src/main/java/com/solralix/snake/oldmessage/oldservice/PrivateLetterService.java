package com.solralix.snake.oldmessage.oldservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solralix.snake.oldmessage.tasks.ChatTask;
import com.solralix.snake.utils.dLog;

/**
 * Polls for new private letters while a chat is on screen (ChatActivity starts it in onResume and
 * stops it in onPause). The polling loop is ChatTask.GetNewsTask, which runs while running is true
 * and broadcasts "privateletternew" when letters arrive.
 */
public class PrivateLetterService extends Service {

	private static final String TAG = "PrivateLetterService";

	public static boolean running = false;

	private ChatTask.GetNewsTask newsTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (newsTask == null || !newsTask.isAlive()) {
			running = true;
			newsTask = new ChatTask.GetNewsTask(this);
			newsTask.start();
			dLog.d(TAG, "polling started");
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (newsTask != null) {
			// Clears running and wakes the task from its wait, so the loop ends.
			newsTask.cancel(true);
			newsTask = null;
		}
		dLog.d(TAG, "polling stopped");
	}
}
