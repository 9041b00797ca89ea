/*
 * Contract for a cancellable asynchronous result: request cancellation, block until finished, or
 * fetch the value.
 */
package com.lanraria;

import java.util.concurrent.ExecutionException;

public interface Cancelable<T> {
    public boolean requestCancel();
    public T get() throws InterruptedException, ExecutionException;
    public void await() throws InterruptedException;
}
