/*
 * Adds executeOnThreadPool to android.os.AsyncTask so subclasses can run on the shared thread
 * pool, in parallel where the platform allows.
 */
package com.solralix.snake.oldmessage.tasks;

import android.os.Build;

/**父类
 * 3.0 及以上在线程池中并行执行
 * @param <A>
 * @param <B>
 * @param <C>
 */
public abstract class AsyncTask<A, B, C> extends
		android.os.AsyncTask<A, B, C> {
	
	public android.os.AsyncTask executeOnThreadPool(A... params) {
		// executeOnExecutor only exists from API 11, so older devices fall back to plain execute.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 
				execute(params) : executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
		
	}

}
