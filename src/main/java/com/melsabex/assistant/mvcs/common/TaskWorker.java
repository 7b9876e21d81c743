/*
 * Runs service-side tasks one at a time on a single background thread. dispatch puts tasks on an
 * unbounded queue, and the loop takes each one, looks up the BaseTaskHandler registered under its
 * action name in ActionManager, and submits it. start and stop swap the thread field under the
 * lock, and a loop keeps running only while its own thread is the current value.
 */
package com.melsabex.assistant.mvcs.common;

import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.log.Logger;
import com.melsabex.assistant.mvcs.task.base.BaseTaskHandler;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the tasks that reach the service to their handlers, one at a time on its own thread.
 * Tasks dispatched while stopped wait in the queue until the next start.
 */
public class TaskWorker implements Runnable {
    private final LinkedBlockingQueue<Task> queue = new LinkedBlockingQueue<Task>();
    /**
     * volatile so the loop sees the null written by stop without taking the lock.
     */
    private volatile Thread thread;

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "TaskWorker");
            thread.start();
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            // interrupt wakes a thread blocked in take, which then returns.
            thread.interrupt();
            thread = null;
        }
    }

    public void dispatch(Task task) {
        if (task != null) {
            // Null tasks are dropped; offer never blocks on this unbounded queue.
            queue.offer(task);
        }
    }

    @Override
    public void run() {
        // Each thread runs until stop replaces it, so a start after stop never runs two loops.
        while (thread == Thread.currentThread()) {
            Task task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            // The service's handlers; the app's schedulers may share their names in one process.
            BaseTaskHandler handler = ActionManager.getInstance().getAction(task.getActionName(), BaseTaskHandler.class);
            if (handler == null) {
                Logger.error(task.getActionName() + " not found");
                // A task with no handler is logged and dropped, not retried.
                continue;
            }
            try {
                handler.submit(task);
            } catch (RuntimeException e) {
                Logger.error(task.getActionName() + " failed: " + e);
            }
        }
    }
}
