// Stand-in for the Weibo SDK's app sign-in info, under the name the app imports
// (com.sina.weibo.sdk.a.a_2): nothing reads it, as sign-in never starts.
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
