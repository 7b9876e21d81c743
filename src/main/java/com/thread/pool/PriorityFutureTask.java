/*
 * Wraps a submitted Runnable and keeps a weak link to it so the queue's comparator can rank by the
 * original task; a cleared link yields null, which ranks like an ordinary task.
 */
package com.thread.pool;

import java.lang.ref.WeakReference;
import java.util.concurrent.FutureTask;

public class PriorityFutureTask<T> extends FutureTask<T> {
	
	private WeakReference<Runnable> runnable;

	public PriorityFutureTask(Runnable runnable, T value) {
		super(runnable, value);
		this.runnable = new WeakReference<Runnable>(runnable);
	}
	
	Runnable getRunnable() {
		return this.runnable.get();
	}
}
