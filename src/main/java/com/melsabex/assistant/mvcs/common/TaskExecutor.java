/*
 * Runs Runnables on a lazily created cached thread pool, and both start and execute build a fresh
 * pool whenever none exists or the last one was shut down, so the executor can be used again after
 * shutdown. Every read and write of the executor field happens under the instance monitor.
 * Shutdown detaches the pool under the lock but shuts it down outside it, so new execute calls
 * build a new pool while tasks already submitted to the old one still run.
 */
package com.melsabex.assistant.mvcs.common;

import com.melsabex.assistant.mvcs.log.Logger;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private ExecutorService executor;
    private String  name;
    private int     maxSize;
    private int     priority;
    private int     timeout;

    Comparator<Runnable> priorityComparator = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable o1, Runnable o2) {
            int p1 = priorityOf(o1);
            int p2 = priorityOf(o2);
            // Subtracting in reverse puts higher priorities first; for example p1=0 and p2=5 gives
            // 5, so o2 sorts ahead of o1.
            return p2 - p1;
        }
    };

    public TaskExecutor(String name, int priority, int maxSize, int timeout) {
        this.name = name;
        this.priority = priority;
        this.maxSize = maxSize;
        this.timeout = timeout;
    }

    private static int priorityOf(Runnable runnable) {
        // Plain Runnables that are not PriorityRunnable count as priority 0.
        int p = runnable instanceof PriorityRunnable ? ((PriorityRunnable) runnable)
                .priority : 0;
        return p;
    }

    private ExecutorService createPool() {
        // A cached pool reuses idle threads and creates new ones on demand with no upper bound.
        return Executors.newCachedThreadPool();
    }

    public void start() {
        synchronized (this) {
            if (this.executor == null || this.executor.isShutdown()) {
                this.executor = createPool();
            }
        }
    }

    public void execute(Runnable runnable) {
        synchronized (this) {
            Logger.log("TaskExecutor-----------------------");
            // Recreating the pool here lets execute work without a prior start call and after
            // shutdown.
            if (this.executor == null || this.executor.isShutdown()) {
                this.executor = createPool();
            }
            Logger.log("TaskExecutor++++++++++++++++++++++++");
            this.executor.execute(runnable);
        }
    }

    public void shutdown() {
        ExecutorService ref = null;
        synchronized (this) {
            if (this.executor != null) {
                // The field is cleared while the lock is held, so a concurrent execute sees null
                // and builds a new pool instead of submitting to the one being closed.
                ref = this.executor;
                this.executor = null;
            }
        }

        if (ref != null && !ref.isShutdown()) {
            ref.shutdown();
        }
    }

    private class PriorityRunnable implements Runnable {
        private Runnable task;

        private int      priority;

        @Override
        public void run() {
            if (task != null) {
                task.run();
            }
        }
    }
}
