/*
 * A Thread subclass queued as a task, recording its creation time so tasks of equal priority run
 * oldest first; priority defaults to 1.
 */
package com.thread.pool;

public abstract class PriorityThread extends Thread {

    private long createdTime;

    public PriorityThread() {
        this(1);
    }

    public PriorityThread(int priority) {
        super();
        setPriority(priority);
        createdTime = System.currentTimeMillis();
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
