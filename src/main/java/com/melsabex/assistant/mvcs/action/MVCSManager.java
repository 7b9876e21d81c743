/*
 * Routes tasks between this process and a bound service. forward sends a task through the TaskAidl
 * binder, or queues it in waiting and binds when no binder is set yet. onServiceConnected
 * registers the receiver, sends the queued tasks and tells the register listener. Replies come
 * back through submit, which queues them on a TaskHandler over the main looper; dispatch then
 * hands each one to every TaskObserver. bound, service and waiting are shared under the instance
 * lock, and release drops the binding only when no observer is left.
 */
package com.melsabex.assistant.mvcs.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.aidl.TaskAidl;
import com.melsabex.assistant.mvcs.common.AppSupport;
import com.melsabex.assistant.mvcs.common.TService;
import com.melsabex.assistant.mvcs.common.TaskHandler;
import com.melsabex.assistant.mvcs.common.TaskObserver;
import com.melsabex.assistant.mvcs.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The route's hub in each process (one instance): forwards remote tasks to the service it binds,
 * and hands replies to the registered observers on the main thread.
 */
public class MVCSManager implements ServiceConnection {

    /**
     * Told once the process is connected to the service.
     */
    public interface IRegisterListener {
        void registerProcess();
    }

    private static MVCSManager instance;

    private final AppSupport support;
    /**
     * Copy-on-write lets dispatch iterate on the main thread while observers are added or removed
     * from other threads.
     */
    private final List<TaskObserver> observers = new CopyOnWriteArrayList<TaskObserver>();
    private final TaskHandler handler;
    private final RemoteTaskReceiver receiver = new RemoteTaskReceiver();
    // Tasks forwarded before the service connected; sent on connection.
    private final List<Task> waiting = new ArrayList<Task>();
    private IRegisterListener registerListener;
    private TaskAidl service;
    private boolean bound;

    private MVCSManager(AppSupport support) {
        this.support = support;
        this.handler = new TaskHandler(this, Looper.getMainLooper(), 16);
    }

    /**
     * Only the first call's support is kept; later calls return that instance whatever they pass.
     */
    public static MVCSManager of(AppSupport support) {
        if (instance == null) {
            synchronized (MVCSManager.class) {
                if (instance == null) {
                    instance = new MVCSManager(support);
                }
            }
        }
        return instance;
    }

    public static MVCSManager create(AppSupport support) {
        return of(support);
    }

    public static MVCSManager getInstance(AppSupport support) {
        return of(support);
    }

    public void register(TaskObserver observer) {
        // The contains check keeps one observer from receiving each task twice.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(TaskObserver observer) {
        observers.remove(observer);
    }

    /**
     * Starts and binds the service named by the supporter; the listener is told once connected.
     */
    public void register(IRegisterListener listener) {
        this.registerListener = listener;
        bind();
    }

    private synchronized void bind() {
        // This guard stops a second bindService while a binding is live or pending, since forward
        // calls bind for every task it queues before the connection.
        if (bound) {
            return;
        }
        Context context = support.getAppContext();
        String action = support.getSupporterName();
        TService.startSelfService(context, action);
        Intent intent = new Intent(action);
        // setPackage limits the implicit action intent to a service inside this app's own package.
        intent.setPackage(context.getPackageName());
        // When bindService returns false, bound stays false, so the next forward tries to bind
        // again.
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        if (!bound) {
            Logger.error("bind " + action + " failed");
        }
    }

    /**
     * Unbinds the service once no observer is left; a later forward binds again.
     */
    public synchronized void release() {
        if (!bound || !observers.isEmpty()) {
            return;
        }
        if (service != null) {
            try {
                // The receiver is unregistered while the binder is still usable, before the
                // unbind.
                service.unregister(receiver);
            } catch (RemoteException e) {
                Logger.error("unregister: " + e);
            }
        }
        support.getAppContext().unbindService(this);
        // With service cleared, the next forward queues its task and binds again.
        service = null;
        bound = false;
    }

    /**
     * Sends a task to the service process.
     */
    public void forward(Task task) {
        TaskAidl target;
        // service is read under the lock, but the binder call runs outside it, so a slow remote
        // call never holds up bind, release or the connection callbacks.
        synchronized (this) {
            target = service;
            if (target == null) {
                waiting.add(task);
                bind();
                return;
            }
        }
        try {
            target.dispatchTask(task);
        } catch (RemoteException e) {
            // On failure the task is logged and not queued again.
            Logger.error("forward " + task.getActionName() + ": " + e);
        }
    }

    /**
     * Queues a reply for the observers on the main thread.
     */
    public void submit(Task task) {
        handler.enqueue(task);
    }

    /**
     * Called by the TaskHandler on the main thread.
     */
    public void dispatch(Task task) {
        // Every registered observer receives every task, in registration order.
        for (TaskObserver observer : observers) {
            observer.onTask(task);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // asInterface returns the local Stub when the service runs in this process, and a Proxy
        // otherwise.
        TaskAidl target = TaskAidl.Stub.asInterface(binder);
        if (target == null) {
            // No binder came with the connection: tasks keep waiting and the next forward binds
            // again.
            synchronized (this) {
                if (bound) {
                    support.getAppContext().unbindService(this);
                    bound = false;
                }
            }
            return;
        }
        List<Task> pending;
        synchronized (this) {
            service = target;
            // The queue is copied and cleared under the lock, so its tasks can be sent outside it.
            pending = new ArrayList<Task>(waiting);
            waiting.clear();
        }
        try {
            // The receiver is registered before the queued tasks go out, so replies to them can
            // reach it.
            target.register(receiver);
        } catch (RemoteException e) {
            Logger.error("register: " + e);
        }
        for (Task task : pending) {
            // Going through forward rather than the binder means a task queues itself again if the
            // service disconnected in the meantime.
            forward(task);
        }
        // The listener is told on every connection, including the ones the system makes after a
        // service restart.
        if (registerListener != null) {
            registerListener.registerProcess();
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // The binding stays; the system connects again when the service restarts.
        service = null;
    }
}
