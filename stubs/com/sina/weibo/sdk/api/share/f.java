// Stand-in for the Weibo SDK's share request, under the name the app imports
// (com.sina.weibo.sdk.api.share.f): a transaction, c message.
package com.sina.weibo.sdk.api.share;

public class f {
    public String a;
    public com.sina.weibo.sdk.api.b_2 c;
}
