// Stand-in for the Weibo SDK's message, under the name the app imports (com.sina.weibo.sdk.api.b_2):
// a text, b image.
package com.sina.weibo.sdk.api;

public class b_2 {
    public TextObject a;
    public ImageObject b;
}
