/*
 * Background service base that runs the task dispatcher and broadcasts dispatched tasks to remote
 * callbacks registered through its binder. onCreate makes the service the dispatcher's callback
 * and starts the dispatcher, and onTaskDispatched passes each task to broadcastTask. Static flags
 * shared in the process record whether the service runs and whether a destroy should restart it.
 * onDestroy restarts it unless setStopping(true) was called first.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.log.Logger;

public abstract class TService extends Service implements TaskDispatcher.TaskCallback {
    // 服务是否正在运行
    public static boolean running = false;
    // 服务是被动终止的
    public static boolean killed = false;
    // 如果restartOnDestroy为true，则服务被终止时自动重启
    static boolean restartOnDestroy = true;
    // 设置为正在终止
    static boolean stopping = false;

    public static void stopSelfService(Context context, String service) {
        context = context.getApplicationContext();
        // The action is the given name, and setPackage limits the intent to this app.
        Intent intent = new Intent(service);
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    public static void setStopping(boolean stopping) {
        TService.stopping = stopping;
    }

    // 服务重新启动所需要的参数
    private static String restartAction;

    public static void startSelfService(Context context, String service) {
        // Does nothing while running is true. Otherwise it starts the service and stores the name
        // in restartAction for the restart in onDestroy.
        if (!running) {
            context = context.getApplicationContext();
            Intent intent = new Intent(service);
            intent.setPackage(context.getPackageName());
            context.startService(intent);
            restartAction = service;
        }
    }

    private static TService instance;

    // 分发器
    private TaskDispatcher dispatcher = TaskDispatcher.getInstance();
    /**
     * One list per service. Each onBind returns a new stub wired to this list, so clients on any
     * binding share the same broadcast targets.
     */
    public final RemoteCallbackList<IRemoteCallFromService> callbacks = new RemoteCallbackList<IRemoteCallFromService>();

    @Override
    public IBinder onBind(Intent intent) {
        return new TaskServiceStub(callbacks);
    }

    @Override
    public void onCreate() {
        // 设置分发器的回调为当前服务
        dispatcher.setCallback(this);
        // onDestroy stopped the dispatcher; a service created again in this process restarts it.
        dispatcher.start();
        instance = this;

        running = true;
        stopping = false;

        initService();

        Logger.log("TService-->oncreate()");
    }

    @Override
    public void onStart(Intent intent, final int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it kills it.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // 结束服务的一切操作
        dispatcher.stop();

        // 设置服务状态
        running = false;
        killed = false;

        // running is already false here, so startSelfService sends the start intent. The killed
        // broadcast reaches ServiceStateChangeReceiver, which calls startSelfService again.
        if (!stopping && restartOnDestroy) {
            startSelfService(this, restartAction);
            sendBroadcast(new Intent("com.melsabex.assistant.mvcs.server.killed"));
        }
        Logger.log("TService onDestroy method called");
    }

    public abstract void initService();

    @Override
    public void onTaskDispatched(final Task task) {
        broadcastTask(task);
    }

    public void broadcastTask(final Task task) {
        // RemoteCallbackList allows only one beginBroadcast at a time, so broadcasts take turns on
        // the list's lock.
        synchronized (callbacks) {
            int length = callbacks.beginBroadcast();
            for (int i = 0; i < length; i++) {
                // Errors are caught per callback, so the remaining callbacks still get the task.
                try {
                    IRemoteCallFromService callback = callbacks.getBroadcastItem(i);
                    Logger.log("[" + callback.toString());
                    if (callback != null)
                        callback.handleTask(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            callbacks.finishBroadcast();
            // The task is marked dispatched and recycled after the last callback, so callers must
            // not use it once broadcastTask returns.
            task.setDispatched(true);
            task.recycle();
        }

    }

}
