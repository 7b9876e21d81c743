/*
 * Creates every task for the schedulers in this package through Task.obtain and tags it with the
 * scheduler's own getName value.
 */
package com.melsabex.app.hearfun.task;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.task.TaskScheduler;

public abstract class BaseTask extends TaskScheduler {

    @Override
    public Task createTask(int action) {
        Task task = Task.obtain(action);
        task.setSchedulerName(getName());
        return task;
    }
}
