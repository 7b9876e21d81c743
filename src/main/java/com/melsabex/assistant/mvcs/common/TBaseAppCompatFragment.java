/*
 * Fragment base that wraps its content in a FrameLayout it creates itself, keeps its hidden state
 * across recreation, and passes tasks down to its child fragments. onCreate restores visibility
 * and calls initData. onCreateView builds the root and, unless shouldSkipCreate returns true,
 * fills it with a custom view or the inflated layout after initView has run on it. onTask
 * recurses, so a task reaches nested fragments as long as each link in the chain is a
 * TBaseAppCompatFragment.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsabex.assistant.mvcs.aidl.Task;

import java.util.List;

/**
 * 处理接收并向子Fragments发送Task.
 */
public abstract class TBaseAppCompatFragment extends Fragment {
    private LayoutInflater inflater;
    private ViewGroup rootView;
    private ViewGroup parentContainer;

    private Bundle savedState;

// <editor-fold desc="Android生命周期">

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the flag written by onSaveInstanceState. A separate committed transaction then
            // shows or hides the restored fragment, so it comes back as it was before recreation.
            boolean isSupportHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");

            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (isSupportHidden) {
                transaction.hide(this);
            } else {
                transaction.show(this);
            }
            transaction.commit();
        }

        // Runs on each creation, with a null bundle on a fresh start. It runs before onCreateView,
        // so data set up here is ready when initView runs.
        initData(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new FrameLayout root is made on each call. When shouldSkipCreate returns true, the
        // fragment's view is this empty root.
        ViewGroup rootLayout = createRootLayout();
        if (!shouldSkipCreate(savedInstanceState)) {
            attachContent(rootLayout, inflater, container, savedInstanceState);
        }

        this.inflater = inflater;
        this.savedState = savedInstanceState;
        this.parentContainer = container;
        rootView = rootLayout;
        return rootLayout;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only isHidden(), under the key that onCreate reads back.
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }
// </editor-fold>

// <editor-fold desc="核心功能">
    public void onTask(Task task) {

        // Skipped while the fragment is not added. Children are visited in list order, not in the
        // reverse order the activity uses.
        if (isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && !fragment.isDetached() && fragment instanceof TBaseAppCompatFragment) {
                        ((TBaseAppCompatFragment) fragment).onTask(task);
                    }
                }
            }
        }
    }

    /**
     * 是否跳过本次创建中的内容视图添加。
     */
    protected boolean shouldSkipCreate(Bundle savedInstanceState) {
        return false;
    }
// </editor-fold>

// <editor-fold desc="创建视图">

    /**
     * 布局内容ID
     */
    protected abstract int getLayoutId();


    protected View createCustomView() {
        return null;
    }

    public abstract void initView(Bundle savedInstanceState, View root);

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    private void attachContent(ViewGroup rootLayout, final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout.removeAllViews();
        View contentView = null;
        contentView = createCustomView(); // 创建自己的基础视图。
        if (contentView == null) {
            // attachToRoot is false, so the container builds layout params for the view but does
            // not add it. With a null container no params are made, and the copy below is skipped.
            contentView = inflater.inflate(getLayoutId(), container, false);
        }
        // initView receives the content view before it is placed in the root.
        initView(savedInstanceState, contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        if (layoutParams != null) {
            // The root takes the size the content asked for, and the content then fills the root.
            // Example: a layout whose root is match_parent wide and wrap_content high gives the
            // FrameLayout those sizes, while the content inside is reset to match_parent both
            // ways.
            rootLayout.setLayoutParams(layoutParams);
        }
        contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(contentView);
    }

    private ViewGroup createRootLayout() {
        return new FrameLayout(getContext());
    }
// </editor-fold>

}
