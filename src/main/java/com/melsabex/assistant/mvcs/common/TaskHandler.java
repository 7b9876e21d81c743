/*
 * Handler that feeds queued tasks to MVCSManager.dispatch on the given looper, in time-limited
 * batches. enqueue adds a task and posts a message only when none is pending. handleMessage drains
 * the queue until it is empty or timeSlice milliseconds have passed, then posts itself again so
 * other messages on the looper can run.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.action.MVCSManager;

public class TaskHandler extends Handler {
    private final int timeSlice;
    private final TaskQueue queue;
    private final MVCSManager dispatcher;
    private boolean pending;

    public TaskHandler(MVCSManager dispatcher, final Looper looper, int timeSlice) {
        super(looper);
        this.dispatcher = dispatcher;
        this.timeSlice = timeSlice;
        this.queue = new TaskQueue();
    }

    public void enqueue(final Task task) {
        if (task != null) {
            synchronized (this) {
                queue.offer(task);

                if (!pending) {
                    this.pending = true;

                    if (!sendMessage(obtainMessage())) {
                        throw new RuntimeException("Could not send handler message");
                    }
                }
            }
        }
    }

    /**
     * @param message a Message value.
     */
    @Override
    public void handleMessage(final Message message) {
        try {
            long started = SystemClock.uptimeMillis();
            Task task;

            do {
                task = queue.poll();

                if (task == null) {
                    synchronized (this) {
                        // Polls again under the lock before clearing pending. A task that enqueue
                        // offered after the first poll is taken now, because enqueue saw pending
                        // still true and sent no message.
                        task = queue.poll();
                        if (task == null) {
                            pending = false;
                            break;
                        }
                    }
                }

                dispatcher.dispatch(task);

                long now = SystemClock.uptimeMillis();

                // Example: with timeSlice 16 and tasks taking 5 ms each, the check passes after
                // the fourth task (20 ms). A new message is posted, and the remaining tasks run in
                // the next slice.
                if (now - started >= timeSlice) {
                    if (!sendMessage(obtainMessage())) {
                        throw new RuntimeException("Could not send handler message");
                    }

                    started = now;
                    pending = true;
                    break;
                }
            } while (true);
        } catch (Throwable th) {
            // Clears pending so a later enqueue posts a fresh message, then rethrows.
            pending = false;
            throw th;
        }
    }
}
