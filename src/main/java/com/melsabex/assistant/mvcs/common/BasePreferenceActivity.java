/*
 * PreferenceActivity base that registers with MVCSManager after super.onCreate and unregisters
 * before super.onDestroy. onTask, getType and getTag are left to subclasses.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.melsabex.assistant.mvcs.action.MVCSManager;

/**
 * 监听任务分发的PreferenceActivity.
 */
@Deprecated
public abstract class BasePreferenceActivity extends PreferenceActivity implements TaskObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MVCSManager.of(AppSupport.getInstance()).register(this);
    }

    @Override
    protected void onDestroy() {
        MVCSManager.of(AppSupport.getInstance()).unregister(this);
        super.onDestroy();
    }
}
