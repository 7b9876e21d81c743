/*
 * Answers every native-ad task at once with an empty list and result 1, whatever action it asks
 * for.
 */
package com.melsabex.app.hearfun.nads;

import com.melsabex.app.hearfun.task.BaseTask;
import com.melsabex.assistant.mvcs.aidl.Task;

import java.util.ArrayList;

/**
 * Native-ad list task: any action replies with result 1 and task.result = List<NadsItem>. The ad
 * network that fills the list is an outside ad service this build does not have, so the list is
 * empty ("no ad").
 */
public class AdHandler extends BaseTask {
    public static String taskName = "nads_task";

    @Override
    public String getName() {
        return taskName;
    }

    @Override
    public boolean runTask(Task task) {
        // A fresh list is made per task, so callers never share one.
        task.result = new ArrayList<NadsItem>();
        task.setResult(1);
        enqueue(task);
        return false;
    }
}
