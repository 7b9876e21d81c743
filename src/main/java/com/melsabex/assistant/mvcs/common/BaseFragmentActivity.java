/*
 * AppCompat base activity that joins two shared registries for its lifetime. ActivityStack lets it
 * serve as the context for the stack's starters, and MVCSManager lets it receive tasks through
 * onTask. onCreate adds it to both after super.onCreate, and onDestroy removes it from both before
 * super.onDestroy. Outgoing requests go through runAction to ActionManager.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.mvcs.action.MVCSManager;

/**
 * 该类提供了一个通用的接收Task方法，用于监听程序中的Result.
 */
@Deprecated
public class BaseFragmentActivity extends AppCompatActivity implements View.OnClickListener, TaskObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        MVCSManager.of(AppSupport.getInstance()).register(this);
    }

    @Deprecated
    public void runAction(final String handlerName, int resId, final int action, final int callerType, final Object... params) {
        // The caller argument is getClass().getName(), the same string getTag returns, so each
        // subclass passes its own name.
        ActionManager.getInstance().runAction(handlerName, getClass().getName(), resId, action, callerType, params);
    }

    public void sendTask(String handlerName, int resId, int action, int callerType, Object... params) {
        // sendTask, postTask and requestTask behave alike: each passes its arguments unchanged to
        // runAction.
        runAction(handlerName, resId, action, callerType, params);
    }

    public void postTask(String handlerName, int resId, int action, int callerType, Object... params) {
        runAction(handlerName, resId, action, callerType, params);
    }

    public void requestTask(String handlerName, int resId, int action, int callerType, Object... params) {
        runAction(handlerName, resId, action, callerType, params);
    }

    protected <T> T findView(T v, int resId) {
        // A non-null v is returned as it is; otherwise the view is looked up by id. The cast is
        // unchecked, so a wrong T shows up as a ClassCastException where the result is assigned.
        return v == null ? (T) findViewById(resId) : v;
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
    public void onClick(View v) {

    }

    @Override
    public void onTask(Task task) {

    }

    public boolean isActive() {
        return !isFinishing();
    }

    public boolean isAlive() {
        return isActive();
    }


    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        MVCSManager.of(AppSupport.getInstance()).unregister(this);
        super.onDestroy();
    }
}
