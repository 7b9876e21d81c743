// Stand-in for the QQ Connect SDK's entry class, under the name the app imports
// (com.tencent.tauth.c_2): no QQ client is reached. A share answers "cancelled" on the main thread,
// unless a test's own call to setShareComplete(true) makes it answer "complete"; there is never a
// signed-in session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class c_2 {
    private static volatile boolean shareComplete;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private c_2() {
    }

    /** For tests only: whether later shares answer complete instead of cancelled. */
    public static void setShareComplete(boolean complete) {
        shareComplete = complete;
    }

    public static c_2 a(String appId, Context context) {
        return new c_2();
    }

    /** Share to QQ. */
    public void a(Activity activity, Bundle params, b_2 listener) {
        answerShare(listener);
    }

    /** Share to Qzone. */
    public void b(Activity activity, Bundle params, b_2 listener) {
        answerShare(listener);
    }

    private void answerShare(final b_2 listener) {
        final boolean complete = shareComplete;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    listener.a(new JSONObject());
                } else {
                    listener.a();
                }
            }
        });
    }

    /** Whether a signed-in session is valid: never, as sign-in is never started. */
    public boolean a() {
        return false;
    }

    /** The token given through the setters, as access_token, expires_in and openid. */
    public Bundle c() {
        Bundle token = new Bundle();
        token.putString("access_token", accessToken);
        token.putString("expires_in", expiresIn);
        token.putString("openid", openId);
        return token;
    }

    public void a(String token, String expires) {
        accessToken = token;
        expiresIn = expires;
    }

    public void a(String id) {
        openId = id;
    }
}
