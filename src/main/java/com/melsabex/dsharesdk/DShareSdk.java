/*
 * Gives the app one entry point for sharing: a lazily built singleton owns a PlatformManager, and
 * share looks up the named platform, attaches the caller's listener and delegates to it. Share
 * settings go to the ShareInfoManager singleton and must be stored before a platform is first
 * requested, because the QQ and Sina constructors read them.
 */
package com.melsabex.dsharesdk;

import android.app.Activity;
import android.content.Context;

import com.melsabex.dsharesdk.platform.Platform;
import com.melsabex.dsharesdk.platform.PlatformManager;
import com.melsabex.dsharesdk.platform.ShareException;
import com.melsabex.dsharesdk.platform.ShareInfo;
import com.melsabex.dsharesdk.platform.ShareInfoManager;
import com.melsabex.dsharesdk.platform.ShareListener;
import com.melsabex.dsharesdk.platform.ShareRequest;

public class DShareSdk {
    private static byte[]       lock     = new byte[1];
    private PlatformManager     platformManager;
    private static DShareSdk    instance = null;

    private DShareSdk(Context context) {
        platformManager = new PlatformManager(context);
    }

    /**
     * Double-checked locking on the static lock builds the instance once; any Context passed on a
     * later call is ignored.
     */
    public static DShareSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DShareSdk(context);
                }
            }
        }
        return instance;
    }

    public Platform getPlatform(String platformName) throws ShareException {
        return platformManager.getPlatform(platformName);
    }

    public void putShareInfo(ShareInfo shareInfo) {
        ShareInfoManager.getInstance().putShareInfo(shareInfo);
    }

    public boolean share(Activity activity, String platformName,
            ShareRequest shareRequest, ShareListener shareListener) throws ShareException {
        Platform platform = getPlatform(platformName);
        // Platforms are cached and shared, so each share call replaces the listener set by the
        // previous call on the same platform.
        platform.setListener(shareListener);
        return platform.share(activity, shareRequest);
    }
}
