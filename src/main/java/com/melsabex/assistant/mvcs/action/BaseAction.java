/*
 * Wraps the one Task an action is currently preparing. selectTask must run first: it builds the
 * task through createTask and stamps it with this action's name. Each setter and start then act on
 * that task, and start hands it to the subclass's submit.
 */
package com.melsabex.assistant.mvcs.action;

import com.melsabex.assistant.mvcs.aidl.Task;

public abstract class BaseAction implements IAction {
    private Task task;

    protected BaseAction(){}

    private Task getTask(){
        if (task == null){
            throw new NullPointerException("method IAction.getTask() should be not return null");
        }
        return task;
    }

    public abstract Task createTask(int index);

    @Override
    public void setDelay(long delayMillis) {
        getTask().setDelay(delayMillis);
    }

    @Override
    public void setArgs(Object... args) {
        getTask().setArgs(args);
    }

    @Override
    public void setCallerId(int callerId) {
        getTask().setCallerId(callerId);
    }

    @Override
    public void start() {
        submit(getTask());
    }

    @Override
    public void setRequestCode(int requestCode) {
        getTask().setRequestCode(requestCode);
    }

    @Override
    public void setTag(String tag) {
        getTask().setTag(tag);
    }

    @Override
    public void selectTask(int taskId) {
        // A null from createTask leaves task null, so any later setter or start throws
        // NullPointerException.
        this.task = createTask(taskId);
        if (this.task != null)
            this.task.setActionName(getName());
    }
}
