// Stand-in for the Vitamio library's io.vov.vitamio.utils.Log: writes to android.util.Log.
package io.vov.vitamio.utils;

public final class Log {
    private static final String TAG = "Vitamio";

    private Log() {
    }

    public static void println(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }
}
