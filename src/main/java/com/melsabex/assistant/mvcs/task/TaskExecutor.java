/*
 * An action that also accepts tasks received from the remote side.
 */
package com.melsabex.assistant.mvcs.task;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.action.IAction;

public interface TaskExecutor extends IAction{
    void executeRemote(Task task);
}
