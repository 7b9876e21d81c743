/*
 * Base class for every share target: subclasses implement share, and results reach the caller
 * through notifySuccess, notifyError and notifyResult. Each of these wraps the listener, the
 * platform and any extra data into a Message posted to the ShareHandler, where codes 1, 2 and 3
 * select onSuccess, onError and onResult. A notification is sent only when both a listener and a
 * handler are set; otherwise the result is dropped without any error.
 */
package com.melsabex.dsharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

/**
 * 平台类
 * 所有平台都需要继承此类来实现分享功能
 * <p>在创建平台对象之前需要配置该平台的分享信息
 * 调用DshareSdk的putShareInfo方法可以配置分享信息</p>
 * */
public abstract class Platform {
    /**
     * 平台名称
     * */
    protected String name;
    /**
     * 上下文
     * */
    protected Context context;
    /**
     * 分享结果回复
     * */
    protected ShareListener     listener;
    /**
     * 分享结果处理
     * */
    private ShareHandler        handler;
    public Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * 创建指定名称的平台对象
     * @param name 平台名称
     * */
    public static Platform create(Context context, String name) throws ShareException {
        // An unknown name leaves null, which is returned instead of thrown; PlatformManager turns
        // that null into a ShareException.
        Platform platform = null;

        if ("qq".equals(name)) {
            // The QQ and Sina constructors throw a -3 ShareException if no ShareInfo is stored
            // under the name.
            platform = new QqPlatform(context, name);

        } else if ("wechat".equals(name)) {
             platform = new WeChatPlatform(context, name);

        } else if ("sina".equals(name)) {

            platform = new SinaPlatform(context, name);
        } else if ("local".equals(name)) {
            platform = new SystemPlatform(context, name);
        }

        return platform;
    }

    public abstract boolean share(
            Activity activity, ShareRequest request)
            throws ShareException;

    public String getName() {
        return this.name;
    }

    public void notifySuccess() {
        if (listener != null && handler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            // The array order must match the indexes ShareHandler reads: the listener at 0 and the
            // platform at 1.
            msg.obj = new Object[]{listener, this};
            handler.sendMessage(msg);
        }
    }

    public void notifyResult(int result, String info, UserInfo userInfo) {
        if (listener != null && handler != null) {
            Message msg = Message.obtain();
            msg.what = 3;
            // result is autoboxed to Integer here, and ShareHandler unboxes it from index 2.
            msg.obj = new Object[]{listener, this, result, info, userInfo};
            handler.sendMessage(msg);
        }
    }

    public void notifyError(ShareError error) {
        if (listener != null && handler != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = new Object[]{listener, this, error};
            handler.sendMessage(msg);
        }
    }

    /**
     * 设置分享监听器
     * */
    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * 设置分享时使用Handler来处理分享结果
     * */
    public void setHandler(ShareHandler handler) {
        this.handler = handler;
    }
}
