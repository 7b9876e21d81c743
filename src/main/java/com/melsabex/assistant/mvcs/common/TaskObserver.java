/*
 * Receives tasks, and reports a type number and a tag string.
 */
package com.melsabex.assistant.mvcs.common;

import com.melsabex.assistant.mvcs.aidl.Task;

public interface TaskObserver {

    void onTask(Task task);

    int getType();

    String getTag();

}
