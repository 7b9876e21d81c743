/*
 * Static holder for the pool HttpDownloader runs requests on; init and setCallbackExecutor both
 * store it, and create hands it out.
 */
package com.melsabex.assistant.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Gives HttpDownloader the pool its requests (and the progress calls made on their threads) run
 * on. Set it before HttpDownloader.getInstance() is first called.
 */
public class ExecutorFactory {
	private static ExecutorService executor;

	public static void init(ExecutorService service) {
		executor = service;
	}

	/** Same as init: requests and their worker-thread callbacks run on this pool. */
	public static void setCallbackExecutor(ExecutorService service) {
		init(service);
	}

	/**
	 * HttpDownloader casts the result to ThreadPoolExecutor, so any other kind of pool is replaced
	 * by a cached one.
	 */
	public static ExecutorService create() {
		if (executor instanceof ThreadPoolExecutor) return executor;
		// The fallback has no core threads, no practical thread limit, a 60-second idle timeout
		// and a SynchronousQueue, so each submit gets a thread at once. It is not stored, so every
		// call builds a new pool.
		return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	}
}
