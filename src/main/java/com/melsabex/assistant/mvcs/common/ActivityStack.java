/*
 * Keeps a process-wide stack of activities and starts new screens from whichever activity sits on
 * top of it. BaseFragmentActivity calls push from onCreate and remove from onDestroy, so the stack
 * follows the creation order of those screens, newest last. The starter methods take their Context
 * from the top entry, so they do nothing while the stack is empty. top and finishAll change the
 * stack as they read it.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity堆栈管理器.
 */
public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Index 0 is the oldest entry. For-each and iterator walk from bottom to top, while peek and
     * pop work at the top.
     */
    private Stack<Activity> stack = new Stack<Activity>();

    // 启用动画效果
    private boolean animEnabled = false;
    /**
     * Transition resources given to overridePendingTransition in startActivityAnimated, and only
     * when animEnabled is true.
     */
    private int enterAnim;
    private int exitAnim;

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 从堆栈中查找指定的Activity实例
     */
    public Activity findActivity(Class<? extends Activity> cls) {
        // Walks from the bottom, so with two live instances of one class the older is returned.
        // Matching is by exact class name, so a subclass of cls does not match. Null and finishing
        // entries are skipped, and null is returned when nothing qualifies.
        for (Activity activity : stack) {
            if (activity != null && activity.getClass().getName().equals(cls.getName()) && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Activity压栈
     *
     * @param activity 压入Activity堆栈的activity
     */
    public void push(Activity activity) {
        stack.push(activity);
    }

    /**
     * 启动Activity，除非第三个参数为true，否则栈顶的Activity将会被覆盖，除非设置了辅助标志位信息。
     */
    public void startActivity(Activity activity, Class<?extends Activity> cls, boolean finishOldTop, Bundle extras, int ...flags) {
        Intent intent = new Intent(activity, cls);
        if(flags != null && flags.length > 0) {
            for(int flag : flags) {
                intent.addFlags(flag);
            }
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The new activity is requested before the old one is finished. For BaseFragmentActivity
        // subclasses, the newcomer is pushed in its own onCreate and the finished one is removed
        // in its onDestroy.
        activity.startActivity(intent);

        if (finishOldTop) {
            activity.finish();
        }
    }

    public void startActivityOnTop(Class<?extends Activity> cls, boolean finishOldTop, Bundle extras, int ...flags) {
        // Uses the last entry as it is, without the null and finishing checks that top() applies.
        // With an empty stack the index is 0 and nothing starts, with no error. With three entries
        // the index is 3, so oldIndex is 2, the newest.
        int index = stack.size();
        int oldIndex = index - 1;
        if (1 <= index) {
            startActivity(stack.get(oldIndex), cls, finishOldTop, extras, flags);
        }
    }

    // The screens' starters, under the names they use: all start on top of the stack.

    public void startActivity(Class<? extends Activity> cls, boolean finishOldTop, Bundle extras, int... flags) {
        startActivityOnTop(cls, finishOldTop, extras, flags);
    }

    public void startActivity(Class<? extends Activity> cls, boolean finishOldTop) {
        startActivityOnTop(cls, finishOldTop, null);
    }

    public void start(Class<? extends Activity> cls, boolean finishOldTop) {
        startActivityOnTop(cls, finishOldTop, null);
    }

    public void open(Class<? extends Activity> cls, boolean finishOldTop) {
        startActivityOnTop(cls, finishOldTop, null);
    }

    public void launch(Class<? extends Activity> cls, boolean finishOldTop) {
        startActivityOnTop(cls, finishOldTop, null);
    }

    public void launch(Class<? extends Activity> cls, boolean finishOldTop, Bundle extras) {
        startActivityOnTop(cls, finishOldTop, extras);
    }

    public void startWithExtras(Class<? extends Activity> cls, boolean finishOldTop, Bundle extras) {
        startActivityOnTop(cls, finishOldTop, extras);
    }

    public void openWithExtras(Class<? extends Activity> cls, boolean finishOldTop, Bundle extras, int... flags) {
        startActivityOnTop(cls, finishOldTop, extras, flags);
    }

    public void startWithFlags(Class<? extends Activity> cls, boolean finishOldTop, int... flags) {
        startActivityOnTop(cls, finishOldTop, null, flags);
    }

    /**
     * 启动Activity，除非第二个参数为true，否则栈顶的Activity将会被覆盖
     */
    public void startActivityAnimated(Class<? extends Activity> cls, boolean finishOldTop, int ...flags) {
        // Uses the same top-entry lookup as startActivityOnTop but takes no extras.
        // overridePendingTransition is called right after startActivity and before finish, so the
        // order of the calls below matters.
        int index = stack.size();
        int oldIndex = index - 1;
        if (1 <= index) {
            Activity oldTop = stack.get(oldIndex);
            Intent intent = new Intent(oldTop, cls);
            if(flags != null && flags.length > 0) {
                for(int flag : flags) {
                    intent.addFlags(flag);
                }
            }
            oldTop.startActivity(intent);

            if (animEnabled) {
                oldTop.overridePendingTransition(enterAnim, exitAnim);
            }

            if (finishOldTop) {
                oldTop.finish();
            }
        }
    }

    /**
     * 移除Activity
     */
    public void finishAll() {
        // Pops until empty and finishes each non-null entry. Later remove calls from those
        // activities' onDestroy find nothing left to remove.
        Activity activity;
        while (!stack.empty()) {
            activity = stack.pop();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 释放Activity
     */
    public void remove(Activity activity) {
        // Compares by identity (==) and removes only the first match from the bottom. An activity
        // that is not in the stack is ignored.
        Iterator<Activity> iterator = stack.iterator();
        while (iterator.hasNext()) {
            Activity a = iterator.next();
            if (a == activity) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Returns the newest live activity and drops null and finishing entries from the top along the
     * way. Example: for [A, B] with B finishing, B is popped, A is live and returned, and the
     * stack becomes [A]. If A were finishing too, both are popped and null is returned.
     */
    public Activity top() {
        if (!stack.isEmpty()) {
            Activity activity = stack.peek();
            while (activity == null || activity.isFinishing()) {
                activity = stack.pop();
                if (stack.isEmpty()) {
                    activity = null;
                    break;
                } else {
                    activity = stack.peek();
                }
            }
            return activity;
        }
        return null;
    }

}
