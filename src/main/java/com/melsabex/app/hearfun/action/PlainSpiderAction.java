/*
 * Answers the play-message task key by finishing every submitted task straight away, with no other
 * work.
 */
package com.melsabex.app.hearfun.action;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.task.base.BaseTaskHandler;

public class PlainSpiderAction extends BaseTaskHandler {

    @Override
    public String getName() {
        return AppConstants.ActionKeys.TaskKeys.playMessageTask;
    }

    @Override
    public void submit(Task task) {
        finishTask(task);
    }

}
