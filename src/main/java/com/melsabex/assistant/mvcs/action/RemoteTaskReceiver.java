package com.melsabex.assistant.mvcs.action;

import com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.task.TaskExecutor;

public class RemoteTaskReceiver extends IRemoteCallFromService.Stub {
    @Override
    public void handleTask(Task task) {
        // The action registered under this name must implement TaskExecutor, or the cast throws.
        // Unknown names are ignored.
        TaskExecutor executor = (TaskExecutor) ActionManager.getInstance().getAction(task.getActionName());
        if (executor != null) {
            executor.execute2(task);
        }
    }
}
