package com.melsabex.assistant.mvcs.action;

import com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.task.TaskExecutor;

public class RemoteTaskReceiver extends IRemoteCallFromService.Stub {
    @Override
    public void handleTask(Task task) {
        // The app's executor registered under this name; unknown names are ignored. It gets a copy,
        // because the service recycles the task after the broadcast (the same object when the
        // service runs in this process).
        TaskExecutor executor = ActionManager.getInstance().getAction(task.getActionName(), TaskExecutor.class);
        if (executor != null) {
            executor.executeRemote(task.copy());
        }
    }
}
