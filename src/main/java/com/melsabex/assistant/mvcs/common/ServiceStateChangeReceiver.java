/*
 * Restarts the task service when TService.onDestroy broadcasts its killed action, passing the
 * supporter's name as the service intent action. TService.startSelfService does nothing if running
 * is already true.
 */
package com.melsabex.assistant.mvcs.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsabex.assistant.mvcs.log.Logger;

/**
 * 监听并重启Service
 */
public class ServiceStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("Receive action=[" + intent.getAction() + "] thread = [" + Thread.currentThread() + "]");

        if (intent.getAction().equals("com.melsabex.assistant.mvcs.server.killed")) {
            TService.startSelfService(AppSupport.getInstance().getAppContext(), AppSupport.getInstance().getSupporterName());
        }
    }
}
