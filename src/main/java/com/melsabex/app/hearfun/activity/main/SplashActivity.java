/*
 * Shows the launch screen and then opens MainActivity with finishOldTop true. On each resume it
 * either loads a splash ad, when isRuleThreeBlocked is true, or posts a skip runnable after
 * timeoutMillis. A dismissed ad enters Main at once, while no ad falls back to the same delayed
 * skip. Creation sends the config-update and async-init tasks; Back is swallowed, and pausing
 * cancels any pending skip.
 */
package com.melsabex.app.hearfun.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

public class SplashActivity extends MyBaseActivity {
    private ViewGroup rootLayout;
    /**
     * Shown on every resume, so the default layout sits under the ad or stands alone while the
     * skip waits.
     */
    private View defLayout;

    private Handler handler;
    private Runnable skipRunnable;

    private void showSplashAd(final ViewGroup container) {
        SplashAD splashAD = new SplashAD(this, container, RemoteConfig.getAdPublisherId(), RemoteConfig.getAdInterstitialId(), new SplashADListener() {
            @Override
            public void onADClicked() {

            }

            @Override
            public void onADDismissed() {
                enterMain();
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADTick(long millisLeft) {

            }

            @Override
            public void onNoAD(int errorCode) {
                // With no ad to show, the screen waits the same timeout as the no-ad path and then
                // skips to Main.
                handler.postDelayed(skipRunnable, AppConstants.AppInfo.timeoutMillis);
            }
        }, 3000);
    }

    private void showSplash() {
        defLayout.setVisibility(View.VISIBLE);
        if (MyApplication.getInstance().isRuleThreeBlocked()) {
            showSplashAd(rootLayout);
        } else {
            handler.postDelayed(skipRunnable, AppConstants.AppInfo.timeoutMillis);
        }
    }

    private void enterMain() {
        MainActivity.start(true);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The handler and runnable must exist before onResume, because both showSplash and onPause
        // use them.
        handler = new Handler();
        skipRunnable = new Runnable() {
            @Override
            public void run() {
                enterMain();
            }
        };
        // The updateUmengParamsTask with what 1 and arg 1 is the pair that MainActivity.onTask
        // answers with an update check.
        sendTask(AppConstants.ActionKeys.TaskKeys.updateUmengParamsTask, 17, 1,
                1, new Object[]{});
        sendTask(AppConstants.ActionKeys.TaskKeys.asyncInitTask, 17, 1,
                -1, new Object[]{});
        rootLayout = findView(rootLayout, R.id.root_layout);
        defLayout = findView(defLayout, R.id.def_layout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returning true consumes Back, so the splash cannot be closed before Main opens.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each resume loads an ad again or posts the delayed skip anew.
        showSplash();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A skip left pending would start Main a second time, finishing the one then on top.
        handler.removeCallbacks(skipRunnable);
    }
}
