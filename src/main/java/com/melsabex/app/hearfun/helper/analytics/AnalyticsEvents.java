/*
 * Sends named analytics events through MobclickAgent.onEvent with the application context, each
 * with a small map of string parameters. Every method does nothing unless
 * AppConstants.AppInfo.debugEnabled is true, so no event is sent while that flag is off.
 */
package com.melsabex.app.hearfun.helper.analytics;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.crash.ErrorInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvents {

    public static void reportSpendCoin(int spend) {
        if (AppConstants.AppInfo.debugEnabled) {
            Map<String, String> params = new HashMap<String, String>();
            // The coin amount is sent as its decimal string, e.g. 30 becomes "30", because the
            // parameter map holds only strings.
            String value = String.valueOf(spend);
            params.put("spend_coin", value);
            MobclickAgent.onEvent(MyApplication.getInstance(), "E_L_00003", params);
        }
    }

    public static void reportError(ErrorInfo errorInfo) {
        if (AppConstants.AppInfo.debugEnabled) {
            Map<String, String> params = new HashMap<String, String>();
            // errorInfo must be non-null when the flag is on, since its toString() text is the
            // whole payload.
            String error = errorInfo.toString();
            params.put("error", error);
            MobclickAgent.onEvent(MyApplication.getInstance(), "E_L_00001", params);
        }
    }

    public static void reportInstall(String packageName) {
        if (AppConstants.AppInfo.debugEnabled) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("install_pn", packageName);
            MobclickAgent.onEvent(MyApplication.getInstance(), "E_L_00004", params);
        }
    }

    public static void reportAds(String title, String des) {
        if (AppConstants.AppInfo.debugEnabled) {
            Map<String, String> params = new HashMap<String, String>();
            // Title and description go into the map as given; each event sends two keys under its
            // own event id.
            params.put("ads_title", title);
            params.put("ads_des", des);
            MobclickAgent.onEvent(MyApplication.getInstance(), "E_L_00000", params);
        }
    }

}
