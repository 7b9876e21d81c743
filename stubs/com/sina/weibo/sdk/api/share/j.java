// Stand-in for the Weibo SDK's share API factory, under the name the app imports
// (com.sina.weibo.sdk.api.share.j).
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public final class j {
    static volatile boolean shareComplete;

    private j() {
    }

    /** For tests only: whether later shares answer complete instead of cancelled. */
    public static void setShareComplete(boolean complete) {
        shareComplete = complete;
    }

    public static d a(Context context, String appKey) {
        return new d();
    }
}
