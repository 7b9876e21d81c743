// Stand-in for the QQ Connect SDK's error, under the name the app imports (com.tencent.tauth.d):
// a code, b message, c detail.
package com.tencent.tauth;

public class d {
    public int a;
    public String b;
    public String c;
}
