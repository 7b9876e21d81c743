/*
 * Base screen that builds its content in a fixed order and passes incoming tasks on to its
 * fragments. onCreate sets hardware acceleration, stores the bundle, then runs super.onCreate,
 * onPrepare and initContent; two hooks can cut this sequence short. initContent uses a view from
 * createContentView if there is one, otherwise getLayoutId, and then calls initData.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.melsabex.assistant.mvcs.aidl.Task;

import java.util.List;

/**
 * 创建一个受式的基于MVC框架的Activity.
 */
public abstract class TBaseAppCompatActivity extends BaseFragmentActivity {
    /**
     * Bundle from the latest onCreate, null on a fresh start, kept so subclasses can read it after
     * creation.
     */
    protected Bundle savedInstanceState;

// <editor-fold desc="Android生命周期">

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 开启硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        this.savedInstanceState = savedInstanceState;
        // Returning true here leaves before super.onCreate. The activity is then neither pushed
        // onto ActivityStack nor registered with MVCSManager, and no content is built.
        if (shouldSkipCreate(savedInstanceState)) {
            return;
        }

        // super.onCreate() pushes this activity onto the shared stack.
        super.onCreate(savedInstanceState);

        if (shouldSkipInit(savedInstanceState)) {
            return;
        }

        onPrepare();

        initContent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

// </editor-fold>

// <editor-fold desc="核心方法">

    @Override
    public void onTask(Task task) {
        // Walks the fragments from last to first. The task goes to each one that is non-null, not
        // detached and a TBaseAppCompatFragment, and that fragment passes it on to its own
        // children. The inherited onTask runs last.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            int count = fragments.size();
            for (int i = count - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && !fragment.isDetached() && fragment instanceof TBaseAppCompatFragment) {
                    ((TBaseAppCompatFragment) fragment).onTask(task);
                }
            }
        }
        super.onTask(task);
    }

    /**
     * 是否忽略本次创建中的super.onCreate()方法。
     */
    protected boolean shouldSkipCreate(Bundle savedInstanceState) {
        return false;
    }

    protected void onPrepare() {
        // do nothing by default , do the custom work for subclass if need.
    }

    /**
     * 返回true时，不执行初始化方法{@link #onPrepare()}与{@link #initContent(Bundle)}。
     */
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract View createContentView();

    protected abstract void initData(Bundle savedInstanceState);

    protected void initContent(@Nullable Bundle savedInstanceState) {
        View content = createContentView();
        // A non-null custom view wins; getLayoutId is read only when createContentView returns
        // null.
        if (content != null) {
            setContentView(content);
        } else {
            setContentView(getLayoutId());
        }

        initData(savedInstanceState);
    }
// </editor-fold>


}
