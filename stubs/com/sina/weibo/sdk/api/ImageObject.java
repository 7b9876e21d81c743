// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.ImageObject: holds the image.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap image;

    public void a(Bitmap bitmap) {
        image = bitmap;
    }
}
