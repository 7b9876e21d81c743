// Stand-in for the Vitamio library's io.vov.vitamio.Vitamio: playback runs on android.media.MediaPlayer,
// which needs no native decoder unpacked, so the engine is always ready.
package io.vov.vitamio;

import android.content.Context;

/**
 * initialize ignores rawId, where Vitamio's unpacks native libraries from it.
 */
public final class Vitamio {

    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }

    public static boolean initialize(Context context, int rawId) {
        return true;
    }
}
