package com.solralix.snake.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Like IntentService, but the queued intents are served by priority: the int extra
 * EXTRA_PRIORITY (default 0, higher first), in arrival order among equals. One worker thread
 * runs onHandleIntent for one intent at a time; the service stops itself once the queue is empty.
 */
public abstract class PriorityIntentService extends Service {

	public static final String EXTRA_PRIORITY = "priority";

	private final PriorityBlockingQueue<QueuedIntent> queue = new PriorityBlockingQueue<QueuedIntent>();
	private long sequence;
	private volatile int lastStartId;
	private volatile Looper looper;
	private Handler handler;

	public PriorityIntentService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("PriorityIntentService[" + getClass().getSimpleName() + "]");
		thread.start();
		looper = thread.getLooper();
		handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				QueuedIntent item = queue.poll();
				if (item != null) {
					onHandleIntent(item.intent);
				}
				// The id is read before the emptiness check: an intent queued in between carries
				// a newer start id, so stopSelf(id) then leaves the service running.
				int id = lastStartId;
				if (queue.isEmpty()) {
					stopSelf(id);
				}
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int priority = intent != null ? intent.getIntExtra(EXTRA_PRIORITY, 0) : 0;
		queue.add(new QueuedIntent(intent, priority, sequence++));
		lastStartId = startId;
		handler.sendEmptyMessage(0);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		looper.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on the worker thread, one intent at a time, highest priority first.
	 */
	protected abstract void onHandleIntent(Intent intent);

	private static class QueuedIntent implements Comparable<QueuedIntent> {
		final Intent intent;
		final int priority;
		final long order;

		QueuedIntent(Intent intent, int priority, long order) {
			this.intent = intent;
			this.priority = priority;
			this.order = order;
		}

		@Override
		public int compareTo(QueuedIntent other) {
			if (priority != other.priority) {
				return priority > other.priority ? -1 : 1;
			}
			return order < other.order ? -1 : (order == other.order ? 0 : 1);
		}
	}
}
