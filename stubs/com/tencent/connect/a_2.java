// Stand-in for the QQ Connect SDK's user-profile request, under the name the app imports
// (com.tencent.connect.a_2): with no QQ service the request answers "cancelled" on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.b_2;

public class a_2 {

    public a_2(Context context, Bundle token) {
    }

    public void a(final b_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }
}
