/*
 * Keeps one process-wide registry of named executors: "cache" maps to a lazily made cached pool,
 * names registered with setExecutor map to their own pool, and every other name shares one lazily
 * made "default" pool from ThreadPoolFactory.
 */
package com.thread.pool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorManager {
	
	private static ExecutorManager instance;
	
	private final static byte[] lock = new byte[1];

	private Map<String, ExecutorService> executors = new HashMap<String, ExecutorService>();
	
	
	private ExecutorManager() {
		
	}
	
	public static ExecutorManager getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new ExecutorManager();
			}
		}
		return instance;
	}
	
	public synchronized ExecutorService getExecutor(String name) {
		ExecutorService executorService = executors.get(name);
		if (executorService == null) {
			// An unknown name is not stored under itself, so each later lookup of it falls through
			// to "default" until setExecutor registers that name.
			if ("cache".equals(name)) {
				executorService = Executors.newCachedThreadPool();
				executors.put("cache", executorService);
			} else {
				executorService = executors.get("default");
				if (executorService == null) {
					executorService = ThreadPoolFactory.newExecutor(ThreadPoolFactory.getDefaultSize());
					executors.put("default", executorService);
				}
			}
		}
		return executorService;
	}
	
	public synchronized void setExecutor(String name, ExecutorService executorService) {
		executors.put(name, executorService);
	}

}
