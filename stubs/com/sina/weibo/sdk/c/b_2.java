// Stand-in for the Weibo SDK's exception, under the name the app imports (com.sina.weibo.sdk.c.b_2).
package com.sina.weibo.sdk.c;

public class b_2 extends Exception {
}
