/*
 * Carries one request and its reply between the app and the service. obtain takes an instance from
 * a static free list of at most 32 and gives it a fresh random uuid, and the setters fill it in.
 * writeToParcel and CREATOR move the parcelled fields across the binder. finish or complete posts
 * the task to this process's MVCSManager for its observers, and recycle clears every field and
 * pushes the object back onto the list. Several accessors share one field: code, state, data and
 * extra each answer to more than one getter.
 */
package com.melsabex.assistant.mvcs.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melsabex.assistant.mvcs.action.MVCSManager;
import com.melsabex.assistant.mvcs.common.AppSupport;
import com.melsabex.assistant.mvcs.task.TaskScheduler;

import java.util.UUID;

/**
 * One request and its reply. Pooled: obtain() takes one, recycle() gives it back. One field per
 * meaning; the callers reach each field under several names. args, result, attachment and the
 * executor stay in the process that set them: they are not parcelled.
 */
public class Task implements Parcelable {
    /**
     * Recycled tasks beyond this count are not kept and are left to the garbage collector.
     */
    private static final int MAX_POOL_SIZE = 32;
    private static final Object poolLock = new Object();
    /**
     * Head of a singly linked free list chained through next, guarded by poolLock; poolSize tracks
     * its length.
     */
    private static Task pool;
    private static int poolSize;
    /**
     * Links a pooled task to the next free one; it is null while the task is in use.
     */
    private Task next;

    // Name of the action that handles the task (the ActionManager key).
    private String actionName;
    // What is asked for (the code given to obtain, e.g. 157 = book detail).
    private int code;
    private String uuid;
    private int callerId;
    private int requestCode;
    private String tag;
    private long delay;
    private Object[] args;
    // Result state: 1 ok, 2 failed, 4 needs a script, 5 no args.
    private int state;
    // Text payload: spider content, a URL, a label.
    private String data;
    private int extra;
    // Spider status kept beside the state (2 = the page needs a script).
    private int extraCode;
    // Request parameters; the reply's page data is merged in (setResultExtras).
    private Bundle extras;
    private Bundle bundle;
    private boolean singleInstance;
    private boolean tracked;
    private boolean remote;
    private boolean broadcast;
    /**
     * Starts true and is reset to true by recycle, so every obtained task wants a reply unless
     * setNeedReply(false) is called.
     */
    private boolean needReply = true;
    private boolean dispatched;
    private boolean done;
    private boolean silent;
    private TaskScheduler executor;

    // Parsed result object, set by the handler that parses the reply.
    public Object result;
    // Object kept with the task while a handler works on it.
    public Object attachment;

    private Task() {
    }

    /**
     * Takes the head of the free list, or allocates a new Task when the list is empty; allocation
     * happens outside the lock.
     */
    private static Task obtain() {
        Task task = null;
        synchronized (poolLock) {
            if (pool != null) {
                task = pool;
                pool = task.next;
                task.next = null;
                poolSize--;
            }
        }
        if (task == null) {
            task = new Task();
        }
        // Every obtained task gets a new uuid, pooled ones included, so a reused object never
        // carries the uuid of its former use.
        task.uuid = UUID.randomUUID().toString();
        return task;
    }

    public static Task obtain(int code) {
        Task task = obtain();
        task.code = code;
        return task;
    }

    public static Task obtain(String actionName, int code) {
        Task task = obtain(code);
        task.actionName = actionName;
        return task;
    }

    /**
     * Clears the task and puts it back in the pool; the caller must not use it afterwards.
     */
    public void recycle() {
        // Every field goes back to the value a new Task has, needReply true included, so obtain
        // always returns a blank task.
        actionName = null;
        code = 0;
        uuid = null;
        callerId = 0;
        requestCode = 0;
        tag = null;
        delay = 0L;
        args = null;
        state = 0;
        data = null;
        extra = 0;
        extraCode = 0;
        extras = null;
        bundle = null;
        singleInstance = false;
        tracked = false;
        remote = false;
        broadcast = false;
        needReply = true;
        dispatched = false;
        done = false;
        silent = false;
        executor = null;
        result = null;
        attachment = null;
        synchronized (poolLock) {
            // When the pool already holds 32 tasks, this one is simply not linked in.
            if (poolSize < MAX_POOL_SIZE) {
                next = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    /**
     * A new task with the same values, uuid included; the bundles are copied, the objects shared.
     */
    public Task copy() {
        Task task = obtain();
        task.actionName = actionName;
        task.code = code;
        // This overwrites the fresh uuid that obtain set, so the copy stands for the same request.
        task.uuid = uuid;
        task.callerId = callerId;
        task.requestCode = requestCode;
        task.tag = tag;
        task.delay = delay;
        task.args = args;
        task.state = state;
        task.data = data;
        task.extra = extra;
        task.extraCode = extraCode;
        // The Bundle copy constructor makes a new top-level map, but the values inside it are
        // shared.
        task.extras = extras == null ? null : new Bundle(extras);
        task.bundle = bundle == null ? null : new Bundle(bundle);
        task.singleInstance = singleInstance;
        task.tracked = tracked;
        task.remote = remote;
        task.broadcast = broadcast;
        task.needReply = needReply;
        task.dispatched = dispatched;
        task.done = done;
        task.silent = silent;
        task.executor = executor;
        task.result = result;
        task.attachment = attachment;
        return task;
    }

    /**
     * Delivers the task to this process's observers, unless no reply is wanted or it is silent.
     */
    public void finish() {
        if (needReply && !silent) {
            // The task object itself is queued and reaches the observers later, on the main
            // thread, so it must not be recycled right after finish.
            MVCSManager.of(AppSupport.getInstance()).submit(this);
        }
    }

    /**
     * Ends the task; a silent task ends without a reply.
     */
    public void complete() {
        // done is set even when finish sends nothing, so a silent or no-reply task still reads as
        // ended.
        done = true;
        finish();
    }

    // action name

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Writes the same field as setActionName; getTaskKey and getServiceKey read it back.
     */
    public void setSchedulerName(String name) {
        this.actionName = name;
    }

    public String getTaskKey() {
        return actionName;
    }

    public String getServiceKey() {
        return actionName;
    }

    // code

    public int getCode() {
        return code;
    }

    /**
     * getWhat through getType all return code, and setType writes it.
     */
    public int getWhat() {
        return code;
    }

    public int getActionId() {
        return code;
    }

    public int getActionCode() {
        return code;
    }

    public int getTaskId() {
        return code;
    }

    public int getTaskType() {
        return code;
    }

    public int getAction() {
        return code;
    }

    public int getType() {
        return code;
    }

    public void setType(int code) {
        this.code = code;
    }

    /**
     * The key of delayed messages and of the single-instance check: the code.
     */
    public int getId() {
        return code;
    }

    public String getUuid() {
        return uuid;
    }

    // request

    public void setCallerId(int callerId) {
        this.callerId = callerId;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * args is never parcelled, so on the receiving side this is always null.
     */
    public Object[] getArgs() {
        return args;
    }

    public Object[] getParams() {
        return args;
    }

    public void setArgs(Object... args) {
        this.args = args;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    // result state

    public int getState() {
        return state;
    }

    /**
     * setState, setStatus and the int setResult all write state; the String setResult writes data
     * instead.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return state;
    }

    public void setStatus(int state) {
        this.state = state;
    }

    public void setResult(int state) {
        this.state = state;
    }

    public int getResultCode() {
        return state;
    }

    public int getResultState() {
        return state;
    }

    /**
     * getArg reads state, not args.
     */
    public int getArg() {
        return state;
    }

    // text payload

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setResult(String data) {
        this.data = data;
    }

    /**
     * Returns data, not the public result field.
     */
    public String getResult() {
        return data;
    }

    public String getLabel() {
        return data;
    }

    /**
     * getLabel and getContainerId both return the same data field.
     */
    public String getContainerId() {
        return data;
    }

    // int extra

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    /**
     * getIndex and getIntValue read extra, while getResponseType reads extraCode.
     */
    public int getIndex() {
        return extra;
    }

    public int getIntValue() {
        return extra;
    }

    public int getExtraCode() {
        return extraCode;
    }

    public void setExtraCode(int extraCode) {
        this.extraCode = extraCode;
    }

    public int getResponseType() {
        return extraCode;
    }

    // bundles

    public Bundle getExtras() {
        return extras;
    }

    public Bundle getExtras(boolean create) {
        // With create true, a missing extras is made and kept, so later getExtras calls return
        // that same Bundle.
        if (extras == null && create) {
            extras = new Bundle();
        }
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setResultExtras(Bundle resultExtras) {
        // Merges into extras, creating it if absent; keys already present are overwritten by the
        // reply's values.
        getExtras(true).putAll(resultExtras);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    // flags

    public boolean isSingleInstance() {
        return singleInstance;
    }

    public void setSingleInstance(boolean singleInstance) {
        this.singleInstance = singleInstance;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    /**
     * Broadcast tasks travel to the service like remote ones.
     */
    public boolean isRemote() {
        return remote || broadcast;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public void setNeedReply(boolean needReply) {
        this.needReply = needReply;
    }

    public void setExecutor(TaskScheduler executor) {
        this.executor = executor;
    }

    public void setDispatched(boolean dispatched) {
        this.dispatched = dispatched;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    // parcel

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here and of reads in createFromParcel must match field for field.
        dest.writeString(actionName);
        dest.writeInt(code);
        dest.writeString(uuid);
        dest.writeInt(callerId);
        dest.writeInt(requestCode);
        dest.writeString(tag);
        dest.writeLong(delay);
        dest.writeInt(state);
        dest.writeString(data);
        dest.writeInt(extra);
        dest.writeInt(extraCode);
        dest.writeBundle(extras);
        dest.writeBundle(bundle);
        // The eight flags go as one array, and createFromParcel reads them back by the same
        // positions.
        dest.writeBooleanArray(new boolean[]{singleInstance, tracked, remote, broadcast, needReply, dispatched, done, silent});
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            // Received tasks also come from the free list; the random uuid set by obtain is
            // replaced by the sender's.
            Task task = obtain();
            task.actionName = in.readString();
            task.code = in.readInt();
            task.uuid = in.readString();
            task.callerId = in.readInt();
            task.requestCode = in.readInt();
            task.tag = in.readString();
            task.delay = in.readLong();
            task.state = in.readInt();
            task.data = in.readString();
            task.extra = in.readInt();
            task.extraCode = in.readInt();
            // Task's class loader is passed so the bundles can unparcel app classes stored in
            // them.
            task.extras = in.readBundle(Task.class.getClassLoader());
            task.bundle = in.readBundle(Task.class.getClassLoader());
            // readBooleanArray needs an array of the written length, here 8.
            boolean[] flags = new boolean[8];
            in.readBooleanArray(flags);
            task.singleInstance = flags[0];
            task.tracked = flags[1];
            task.remote = flags[2];
            task.broadcast = flags[3];
            task.needReply = flags[4];
            task.dispatched = flags[5];
            task.done = flags[6];
            task.silent = flags[7];
            return task;
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
