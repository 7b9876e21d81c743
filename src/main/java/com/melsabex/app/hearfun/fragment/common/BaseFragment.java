/*
 * Base fragment whose lazyLoad calls loadData at most once, and only after onCreateView has run. A
 * call made earlier is remembered and carried out in onActivityCreated. It also finds a host
 * activity through ActivityStack when the fragment is detached, and it pauses, resumes and cancels
 * image loads tagged with the class name. A spider-task result with result code 4 and type 2 makes
 * it call loadData again.
 */
package com.melsabex.app.hearfun.fragment.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.imageloader.ImageLoader;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;

public abstract class BaseFragment extends Fragment {

    /**
     * Set when lazyLoad is called before the view exists.
     */
    private boolean pendingLoad = false;
    private boolean viewCreated = false;
    /**
     * Never cleared here, so after the first load lazyLoad does nothing for the rest of the
     * instance's life.
     */
    protected boolean dataLoaded = false;

    protected abstract void loadData();

    protected Activity getHostActivity(Fragment fragment) {
        Activity a;
        // When the fragment has no activity, the top of ActivityStack is used instead.
        if ((a = fragment.getActivity()) == null) {
            a = ActivityStack.getInstance().top();
        }
        return a;
    }

    protected <T> T findOrKeepView(T view, View parentView, int id) {
        // The cast is unchecked, so a mismatched view type fails at the caller's assignment.
        return view == null ? (T) parentView.findViewById(id) : view;
    }

    public Object getExtraValue(String key, Object defaultValue) {
        // Returns null for every key and ignores defaultValue.
        return null;
    }

    public void onTaskResult(Task task) {
        if (AppConstants.ActionKeys.TaskKeys.spiderTask.equals(task.getTaskKey())) {
            if (4 == task.getResultCode()) {
                if (2 == task.getType()) {
                    //重试
                    loadData();
                }
            }
        }
    }

    public final void lazyLoad() {
        if (dataLoaded) return;
        if (viewCreated) {
            loadData();
            dataLoaded = true;
            pendingLoad = false;
        } else {
            // view not created yet; loaded later in onActivityCreated
            pendingLoad = true;
        }
    }

    protected String getClassName() {
        return this.getClass().getName();
    }

    protected MyBaseActivity getMyActivity() {
        Activity hostActivity = getHostActivity(this);
        if (hostActivity instanceof MyBaseActivity) {
            return (MyBaseActivity) hostActivity;
        } else {
            // A host that is not a MyBaseActivity is replaced by the MainActivity found on
            // ActivityStack.
            return (MyBaseActivity) ActivityStack.getInstance().findActivity(MainActivity.class);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Completes a lazyLoad deferred because it was called before onCreateView.
        if (pendingLoad) {
            lazyLoad();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        viewCreated = false;
        // The tag is the class name, so this cancels image loads for every instance of the same
        // fragment class.
        ImageLoader.getInstance().cancel(getClassName());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoader.getInstance().cancel(getClassName());
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume(getClassName());
    }

}
