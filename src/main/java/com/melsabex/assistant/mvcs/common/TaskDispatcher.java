/*
 * Process-wide singleton that owns a TaskWorker and a single callback slot. dispatch hands tasks
 * to the worker, and notifyCallback passes a task to whichever callback is set; TService sets
 * itself in onCreate. The constructor already calls start, TService calls start again in each
 * onCreate, and TService.onDestroy calls stop.
 */
package com.melsabex.assistant.mvcs.common;

import com.melsabex.assistant.mvcs.aidl.Task;

/**
 * 任务分发器.
 */
public class TaskDispatcher {

    private static TaskDispatcher instance = new TaskDispatcher();

    // 本质的任务分发控制器
    private TaskWorker queue;

    // 分发绑定回调
    private TaskCallback callback;

    private TaskDispatcher() {
        queue = new TaskWorker();
        start();
    }

    /**
     * 获取分发器的单例
     */
    public static TaskDispatcher getInstance() {
        if (instance == null)
            instance = new TaskDispatcher();
        return instance;
    }

    /**
     * 分发任务
     */
    public void dispatch(Task task) {
        if (queue != null)
            queue.dispatch(task);
    }

    /**
     * 设置分发回调
     */
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * 启动分发器
     */
    public void start() {

        if (queue == null)
            queue = new TaskWorker();

        queue.start();

    }

    public void notifyCallback(Task task) {
        // If no callback is set, the task is dropped without notice.
        if (callback != null)
            callback.onTaskDispatched(task);
    }

    /**
     * 停止分发器
     */
    public void stop() {
        if (queue != null)
            queue.stop();
    }

    /**
     * 分发绑定需要的回调方法
     */
    public interface TaskCallback {
        void onTaskDispatched(Task task);
    }

}
