/*
 * Platform whose share never posts anything: every call throws ShareException.notInstalled with
 * this platform's name, so callers always take the exception path.
 */
package com.melsabex.dsharesdk.platform;

import android.app.Activity;
import android.content.Context;

/**
 * 微信分享平台
 * <p>No WeChat SDK is part of the app, so sharing always fails as not installed.</p>
 * */
public class WeChatPlatform extends Platform {
    public WeChatPlatform(Context context, String name) {
        super(context, name);
    }

    @Override
    public boolean share(Activity activity, ShareRequest request) throws ShareException {
        throw ShareException.notInstalled(name);
    }
}
