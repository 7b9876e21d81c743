// Stand-in for the Weibo SDK's sign-in listener, under the name the app imports
// (com.sina.weibo.sdk.a.c_2): a(Bundle) complete, a() cancelled, a(b_2) failed.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c_2 {

    void a(Bundle values);

    void a();

    void a(com.sina.weibo.sdk.c.b_2 e);
}
