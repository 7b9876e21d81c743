/*
 * Application-side hooks that AppSupport calls: name, running state, context, init, stopSelf and
 * register result.
 */
package com.melsabex.assistant.mvcs.common;

import android.content.Context;

public interface MVCSupporter {
    String getName();

    boolean isRunning();

    void init();

    Context getApplicationContext();

    void setResult(boolean mainProcess);

    void stopSelf();
}
