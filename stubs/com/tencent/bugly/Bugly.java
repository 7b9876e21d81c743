// Stand-in for Tencent Bugly's com.tencent.bugly.Bugly: no crash reporting.
package com.tencent.bugly;

import android.content.Context;

public final class Bugly {

    private Bugly() {
    }

    /**
     * Does nothing here, while Bugly's init starts crash reporting.
     */
    public static void init(Context context, String appId, boolean debug) {
    }
}
