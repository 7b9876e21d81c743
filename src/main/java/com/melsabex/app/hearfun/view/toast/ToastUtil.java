/*
 * Shows app-styled toasts. Every public method ends in makeToast, which builds a white, centered,
 * 16sp TextView on the bg_toast background and hands it to a CustomToast with the requested
 * duration. Duration 0 is used for the short form and 1 for the long form.
 */
package com.melsabex.app.hearfun.view.toast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.assistant.imageloader.ImageLoader;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import com.toast.lib.core.CustomToast;
import com.toast.lib.core.IToast;

import org.ixrotor.util.ScreenUtils;

/**
 * 自定义样式的Toast提示
 */
public class ToastUtil {

    // 短时间显示Toast
    public static void showToast(int messageId) {
        makeToast(MyApplication.getInstance().getString(messageId), 0);
    }

    // 短时间显示Toast
    public static void showToast(String message) {
        makeToast(message, 0);
    }

    /**
     * UI线程Toast提示
     */
    public static void showToastOnUiThread(final String message,
                                           final int duration) {
        // With no activity on the stack the message is dropped without notice. Otherwise makeToast
        // runs on that activity's UI thread.
        Activity activity = ActivityStack.getInstance().top();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    makeToast(message, duration);
                }
            });
        }
    }

    // 长时间显示Toast
    public static void showLongToast(String message) {
        makeToast(message, 1);
    }

    private static void makeToast(String msg, int duration) {
        TextView view = new TextView(MyApplication.getInstance());
        view.setText(msg);
        // Caps the text width at the screen width minus 60 dp, so long messages wrap instead of
        // spanning the whole screen.
        view.setMaxWidth(ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth
                - ScreenUtils.dpToPx(MyApplication.getInstance(), 60.0F));
        // 加载背景
        ImageLoader.getInstance().loadBackground(view, R.drawable.bg_toast,
                Bitmap.Config.RGB_565);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

        // The toast is built from the application context, so it does not depend on which activity
        // is showing.
        IToast toast = new CustomToast(MyApplication.getInstance());
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }
}
