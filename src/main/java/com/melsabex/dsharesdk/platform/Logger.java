/*
 * Prints exceptions and writes info lines under the DshareSDK tag only while Config.debugEnabled
 * is true; otherwise both methods do nothing.
 */
package com.melsabex.dsharesdk.platform;

import android.util.Log;

/**
 * 分享时使用日志工具类
 * */
public class Logger {
    public static void logException(Exception e) {
        if (Config.debugEnabled) {
            e.printStackTrace();
        }
    }

    public static void logInfo(String info) {
        if (Config.debugEnabled) {
            Log.i("DshareSDK", info);
        }
    }
}
