/*
 * Runs or forwards an action's tasks, possibly after a delay. submit either posts the task to a
 * main-thread Handler shared by all schedulers or dispatches it at once. dispatch drops a
 * single-instance task whose id is already tracked, forwards remote tasks unless isBlocked, and
 * otherwise calls runTask. Tracked tasks stay in pendingTasks by uuid, with their id in
 * scheduledWhats, until dispatchPending resubmits them or cancel finishes them.
 */
package com.melsabex.assistant.mvcs.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsabex.assistant.mvcs.log.Logger;
import com.melsabex.assistant.mvcs.action.BaseAction;
import com.melsabex.assistant.mvcs.action.MVCSManager;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.AppSupport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class TaskScheduler extends BaseAction implements TaskExecutor {
    /**
     * One static handler serves every instance; each message carries its own scheduler, so the
     * callback dispatches on the right one.
     */
    private static Handler handler;
    private Set<Integer>scheduledWhats = new HashSet<>();
    private HashMap<String, Task> pendingTasks = new HashMap<>();

    protected MVCSManager dispatcher = MVCSManager.create(AppSupport.getInstance());

    private void scheduleDelayed(Task task, long delayMillis){
        if (task == null)return;
        Message msg = Message.obtain();
        msg.obj = new Object[]{this, task};
        msg.what = task.getId();

        // The message code is the task id, so two delayed submits of id 7 leave only the second
        // message queued.
        if (getHandler().hasMessages(msg.what)){
            getHandler().removeMessages(msg.what);
            Logger.info(String.format("Task[ActionName=%1$s,What=%2$d] has send to execute",
                    task.getActionName(), task.getWhat()));
        }
        getHandler().sendMessageDelayed(msg, delayMillis);
    }

    private Handler getHandler(){
        if (handler == null) {
            synchronized (TaskScheduler.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper(), new HandlerCallback());
                }
            }
        }
        return handler;
    }

    private  void dispatch(Task task){
        if (task != null) {
            int wht = task.getId();
            // A single-instance task is finished unrun while a tracked task with the same id
            // awaits dispatchPending or cancel.
            if (task.isSingleInstance() && scheduledWhats.contains(wht)){
                Logger.info(String.format("Task[ActionName=%1$s,What=%2$d] has send to execute",
                        task.getActionName(), task.getWhat()));

                task.setDone(true);
                task.finish();
            }else if (task.isRemote()){
                if (!isBlocked(task)) {
                    if (task.isTracked()){
                        pendingTasks.put(task.getUuid(), task.copy());
                        scheduledWhats.add(wht);
                    }
                    dispatcher.forward(task);
                }
            }else{
                if (task.isTracked()){
                    pendingTasks.put(task.getUuid(), task.copy());
                    scheduledWhats.add(wht);
                }

                // A false result leaves the task neither done nor finished here.
                if (runTask(task)){
                    task.setDone(true);
                    task.finish();
                }
            }
        }
    }

    public void dispatchPending(String uuid){
        Task task = pendingTasks.remove(uuid);
        if (null != task) {
            // Clearing the id first lets the resubmitted task pass the single-instance check
            // instead of being finished unrun.
            scheduledWhats.remove(task.getId());
            submit(task);
        }
    }

    public abstract boolean runTask(Task task);

    @Override
    public void submit(Task task) {
        if (task != null) {
            // A zero or negative delay dispatches on the calling thread; only a positive one goes
            // through the main-thread handler.
            if (task.getDelay() > 0L) {
                scheduleDelayed(task, task.getDelay());
            }else {
                dispatch(task);
            }
        }
    }

    public Task getTask(String taskId){
        return pendingTasks.get(taskId);
    }

    protected boolean isBlocked(Task task){
        return false;
    }

    @Override
    public void executeRemote(Task task) {
    }

    public boolean cancel(Task task) {
        Task pending = pendingTasks.remove(task.getUuid());
        if (null != pending){
            scheduledWhats.remove(pending.getId());
            pending.setDone(true);
            pending.finish();
        }
        return false;
    }

    protected void enqueue(Task task){
        task.setExecutor(this);
        dispatcher.submit(task);
    }

    // Messages carry the scheduler and the task to dispatch on the main thread.
    private static class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Only scheduleDelayed posts to this handler, so msg.obj always holds the scheduler
            // first and the task second.
            Object[] r = (Object[])msg.obj;
            TaskScheduler scheduler = (TaskScheduler)r[0];
            scheduler.dispatch((Task)r[1]);
            return true;
        }
    }
}
