/*
 * Holds the fields a platform reads to build a share: type and imageSource choose the code path in
 * each platform's share, while text, title, imagePath, bitmap, targetUrl and appName supply the
 * content. Extras collect extra keys such as QqPlatform.typeKey.
 */
package com.melsabex.dsharesdk.platform;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * 封装分享时传递的参数类
 * */
public class ShareRequest {
    /**
     * 图片来源
     * */
    public static enum ImageSource {
        LOCAL_URL,//本地图片
        NET_URL,//网络图片
        BITMAP//Bitmap对象表示的图片
    }

    /**
     * 分享类型
     * */
    public static enum ShareType {
        TEXT, //文本

        IMAGE,//图片

        TEXT_AND_IMAGE,//文本图片

        WEB //网页
    }

    /**
     * 分享的类型TEXT[文本],IMAGE[图片],TEXT_AND_IMAGE[图文],WEB[分享网页]
     * */
    public ShareType    type;
    /**
     * 分享的标题
     * */
    public String       title;
    /**
     * 分享的内容
     * */
    public String       text;
    /**
     * 分享图片需要设置的图片路径，主要适用于本地和网络图片，Bitmap类型的忽略此参数
     * */
    public String       imagePath;
    /**
     * 图片来源（本地图片，网络图片，Bitmap对象）
     * */
    public ImageSource  imageSource;
    /**
     * 分享网页时的内容链接
     * */
    public String       targetUrl;
    /**
     * 当imageSource为BITMAP时使用
     * */
    public Bitmap       bitmap;
    /**
     * 附加参数
     * */
    Bundle      extras = new Bundle();
    /**
     * Read only by the QQ share path, which copies it into the extras under appName.
     */
    public String appName;

    /**
     * 添加int键值对参数
     * */
    public void putIntExtra(String key, int value) {
        // The Bundle is created with the request, so callers set keys through these methods; a
        // repeated key overwrites the earlier value.
        extras.putInt(key, value);
    }

    /**
     * 添加Boolean键值对参数
     * */
    public void putBooleanExtra(String key, boolean value) {
        extras.putBoolean(key, value);
    }
}
