/*
 * Binder endpoint returned by TService.onBind. register and unregister edit the service's shared
 * callback list, and dispatchTask feeds incoming tasks into the process-wide TaskDispatcher.
 * onResult ignores its task, and filter returns false for every task.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.RemoteCallbackList;

import com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.aidl.TaskAidl;

/**
 * 远程分发器，用于向UI分发Task
 */
public class TaskServiceStub extends TaskAidl.Stub {

    private RemoteCallbackList<IRemoteCallFromService> callbacks;

    public TaskServiceStub(RemoteCallbackList<IRemoteCallFromService> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void register(IRemoteCallFromService callback) {
        callbacks.register(callback);
    }

    @Override
    public void onResult(final Task task) {

    }

    @Override
    public void unregister(IRemoteCallFromService callback) {
        callbacks.unregister(callback);
    }

    @Override
    public boolean filter(final Task task) {
        return false;
    }

    @Override
    public void dispatchTask(Task task) {
        TaskDispatcher.getInstance().dispatch(task);
    }

}
