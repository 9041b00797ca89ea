package com.solralix.snake.utils;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * Replaces the platform AsyncTask so that callers can use executeOnThreadPool, which keeps tasks running in
 * parallel on every API level.
 */
public abstract class AsyncTask<A, B, C> extends android.os.AsyncTask<A, B, C> {

    @SuppressLint("NewApi")
    public android.os.AsyncTask executeOnThreadPool(A... params) {
        // From API 11, execute runs tasks one at a time, so the shared thread pool is named
        // explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return execute(params);
        else
            return executeOnExecutor(
                    android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

}
