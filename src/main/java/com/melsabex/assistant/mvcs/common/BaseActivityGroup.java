/*
 * ActivityGroup version of the same lifecycle: it registers with MVCSManager in onCreate and
 * unregisters in onDestroy. It also gives defaults, so subclasses need not: onTask ignores the
 * task, getType returns 1, and getTag returns the class's fully qualified name.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.action.MVCSManager;

/**
 * 监听任务分发的ActivityGroup.
 */
@Deprecated
public abstract class BaseActivityGroup extends ActivityGroup implements View.OnClickListener, TaskObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MVCSManager.of(AppSupport.getInstance()).register(this);
    }

    @Override
    public void onTask(final Task task) {

    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    @Override
    protected void onDestroy() {
        MVCSManager.of(AppSupport.getInstance()).unregister(this);
        super.onDestroy();
    }
}
