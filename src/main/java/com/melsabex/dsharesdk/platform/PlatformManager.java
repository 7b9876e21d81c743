/*
 * Creates each named platform on its first request and caches it, so later calls get the same
 * object, wired to the manager's single ShareHandler.
 */
package com.melsabex.dsharesdk.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台管理类
 * <p>负责获取平台对象</p>
 * */
public class PlatformManager {
    private Context         context;
    private Map<String, Platform> platforms = new HashMap<String, Platform>();
    private ShareHandler    handler = new ShareHandler();

    public PlatformManager(Context context) {
        this.context = context;
    }

    /**
     * 获取指定名称的平台
     * @param platformName 平台名称
     * */
    public Platform getPlatform(String platformName) throws ShareException {
        Platform platform = platforms.get(platformName);
        if (platform == null) {
            platform = Platform.create(context, platformName);
            // An unknown name makes Platform.create return null, reported here as a ShareException
            // with the default code -1.
            if (platform == null) {
                throw new ShareException("The platform["+platformName+"] not support");
            } else {
                // The no-argument Handler binds to the Looper of the thread that built this
                // manager, so every platform's results are dispatched on that thread.
                platform.setHandler(handler);
                platforms.put(platformName, platform);
            }
        }

        return platform;
    }
}
