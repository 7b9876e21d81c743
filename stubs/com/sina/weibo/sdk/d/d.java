// Stand-in for the Weibo SDK's log switch, under the name the app imports (com.sina.weibo.sdk.d.d).
package com.sina.weibo.sdk.d;

public final class d {

    private d() {
    }

    public static void a() {
    }
}
