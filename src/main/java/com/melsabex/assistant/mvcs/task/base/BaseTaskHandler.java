/*
 * Service-side action base. createTask obtains a Task named after this handler. finishTask sends a
 * task to TaskDispatcher's callback, which TService sets to itself and which broadcasts the task
 * to registered remote callbacks.
 */
package com.melsabex.assistant.mvcs.task.base;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskDispatcher;
import com.melsabex.assistant.mvcs.action.BaseAction;

/**
 * 用于在Service中创建相应的Handler.
 */
public abstract class BaseTaskHandler extends BaseAction {

    @Override
    public Task createTask(int type) {
        return Task.obtain(getName(), type);
    }

    public void notifyCallback(Task task) {
        TaskDispatcher.getInstance().notifyCallback(task);
    }

    public void finishTask(Task task) {
        notifyCallback(task);
    }

}
