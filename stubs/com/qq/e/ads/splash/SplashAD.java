// Stand-in for Tencent GDT ads' com.qq.e.ads.splash.SplashAD: creating it starts the load, which
// answers onNoAD on the main thread, so the splash screen moves on.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAD {
    private static final int NO_AD = -1;

    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
            final SplashADListener listener, int fetchDelay) {
        // This stub only posts onNoAD(-1), while GDT's SplashAD fetches a splash ad and shows it
        // in container.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(NO_AD);
                }
            }
        });
    }

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
            SplashADListener listener, int fetchDelay) {
        this(activity, container, null, appId, posId, listener, fetchDelay);
    }
}
