/*
 * Contract for a named action: select a task by id, fill in its fields, then start or submit it.
 */
package com.melsabex.assistant.mvcs.action;

import com.melsabex.assistant.mvcs.aidl.Task;

public interface IAction {
    String getName();
    void selectTask(int taskType);
    void setArgs(Object... args);
    void setDelay(long delayMillis);
    void submit(Task task);
    void setCallerId(int callerId);
    void start();
    void setRequestCode(int requestCode);
    void setTag(String tag);
}
