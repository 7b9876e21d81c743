// Stand-in for the Umeng SDK's com.umeng.analytics.MobclickAgent: analytics calls do nothing; the
// online config is fetched as a JSON object from the URL in the system property
// "hearfun.onlineconfig.url" (nothing is delivered when it is unset or gives no JSON object); the
// last delivered params are kept in preferences and read back by getConfigParams.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class MobclickAgent {
    public static final String CONFIG_URL_PROPERTY = "hearfun.onlineconfig.url";
    private static final int TIMEOUT_MILLIS = 15000;
    private static final String PREFS = "umeng_online_params";
    private static volatile UmengOnlineConfigureListener configListener;

    private MobclickAgent() {
    }

    /**
     * onResume, onPause and onEvent record nothing in this stub, while Umeng's agent reports
     * sessions and events to its analytics service.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        configListener = listener;
    }

    /**
     * The value of an online param from the last delivered params, or "" when there is none.
     */
    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS).getString(key, "");
    }

    /**
     * Fetches on a background thread; the listener gets the object on the main thread.
     */
    public static void updateOnlineConfig(final Context context) {
        // This stub fetches from the URL in the system property and does nothing when it is unset,
        // while Umeng's agent fetches online params from Umeng's own servers.
        final String url = System.getProperty(CONFIG_URL_PROPERTY);
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject data = fetch(url);
                if (data == null) {
                    return;
                }
                android.content.SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS).edit();
                for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    editor.putString(key, data.optString(key));
                }
                editor.commit();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UmengOnlineConfigureListener listener = configListener;
                        if (listener != null) {
                            listener.onDataReceived(data);
                        }
                    }
                });
            }
        }, "online-config").start();
    }

    private static JSONObject fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
