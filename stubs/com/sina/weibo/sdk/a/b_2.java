// Stand-in for the Weibo SDK's access token, under the name the app imports
// (com.sina.weibo.sdk.a.b_2): uid, token, refresh token and expiry time.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public class b_2 {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    /** From sign-in values under uid, access_token, refresh_token and expires_in (seconds from now). */
    public static b_2 a(Bundle values) {
        b_2 t = new b_2();
        if (values != null) {
            t.a(values.getString("uid", ""));
            t.b(values.getString("access_token", ""));
            t.c(values.getString("refresh_token", ""));
            try {
                t.a(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000L);
            } catch (NumberFormatException e) {
                t.a(0L);
            }
        }
        return t;
    }

    public String a() {
        return uid;
    }

    public String b() {
        return token;
    }

    public String c() {
        return refreshToken;
    }

    public long d() {
        return expiresTime;
    }

    public void a(String value) {
        uid = value;
    }

    public void b(String value) {
        token = value;
    }

    public void c(String value) {
        refreshToken = value;
    }

    public void a(long value) {
        expiresTime = value;
    }
}
