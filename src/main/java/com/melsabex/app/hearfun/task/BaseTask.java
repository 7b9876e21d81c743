package com.melsabex.app.hearfun.task;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.task.TaskScheduler;

public abstract class BaseTask extends TaskScheduler {

    @Override
    public Task createTask(int state) {
        Task task = Task.obtain(state);
        task.setSchedulerName(getName());
        return task;
    }
}
