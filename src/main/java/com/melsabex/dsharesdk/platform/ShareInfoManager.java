/*
 * Eagerly created, process-wide registry of ShareInfo keyed by each entry's name field. Both
 * methods synchronize on the instance, so the plain HashMap is never touched by two threads at
 * once.
 */
package com.melsabex.dsharesdk.platform;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享信息管理类
 * <p>按平台名称保存分享信息</p>
 * */
public class ShareInfoManager {
    private static final ShareInfoManager instance = new ShareInfoManager();
    /**
     * HashMap accepts a null key, so a ShareInfo with a null name is stored under null.
     */
    private final Map<String, ShareInfo> shareInfos = new HashMap<String, ShareInfo>();

    private ShareInfoManager() {
    }

    public static ShareInfoManager getInstance() {
        return instance;
    }

    /**
     * A later ShareInfo for the same platform name replaces the earlier one.
     */
    public synchronized void putShareInfo(ShareInfo shareInfo) {
        shareInfos.put(shareInfo.name, shareInfo);
    }

    /**
     * Null when nothing was registered for the name.
     */
    public synchronized ShareInfo getShareInfo(String platformName) {
        return shareInfos.get(platformName);
    }
}
