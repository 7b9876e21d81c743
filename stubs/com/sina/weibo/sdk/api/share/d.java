// Stand-in for the Weibo SDK's share API, under the name the app imports
// (com.sina.weibo.sdk.api.share.d): no Weibo client is installed. A share answers "cancelled"
// (false, and a cancelled sign-in on the main thread) unless a test's own call to
// j.setShareComplete(true) makes it answer "complete" (true).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class d {

    d() {
    }

    /** Registers the app with the Weibo client: there is none. */
    public boolean c() {
        return false;
    }

    /** Whether the Weibo client is installed and supports the API. */
    public boolean a() {
        return false;
    }

    /** The API level the Weibo client supports. */
    public int b() {
        return 0;
    }

    public boolean a(Activity activity, f request) {
        return j.shareComplete;
    }

    public boolean a(Activity activity, f request, com.sina.weibo.sdk.a.a_2 authInfo, String token,
            final com.sina.weibo.sdk.a.c_2 listener) {
        if (j.shareComplete) {
            return true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
        return false;
    }
}
