// Stand-in for the QQ Connect SDK's answer listener, under the name the app imports
// (com.tencent.tauth.b_2): a(Object) complete, a(d) error, a() cancelled.
package com.tencent.tauth;

public interface b_2 {

    void a(Object response);

    void a(d error);

    void a();
}
