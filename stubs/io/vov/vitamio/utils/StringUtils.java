// Stand-in for the Vitamio library's io.vov.vitamio.utils.StringUtils: time formatting only.
package io.vov.vitamio.utils;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on; e.g. 65000 gives "01:05".
     */
    public static String generateTime(long time) {
        long totalSeconds = Math.max(time, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
