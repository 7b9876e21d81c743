/*
 * Passes every incoming task straight back through enqueue. For code 211 it first copies the first
 * argument, a String, into the task's data.
 */
package com.melsabex.app.hearfun.task;

import com.melsabex.app.hearfun.config.AppConstants.ActionKeys;
import com.melsabex.assistant.mvcs.aidl.Task;

public class ForwardTask extends BaseTask{
    @Override
    public String getName() {
        return ActionKeys.TaskKeys.clientMessageTask;
    }

    @Override
    public boolean runTask(Task task) {
        switch (task.getCode()){
            case 211:
                final String url = (String) task.getArgs()[0];
                task.setData(url);
            break;
        }
        enqueue(task);
        return false;
    }
}
