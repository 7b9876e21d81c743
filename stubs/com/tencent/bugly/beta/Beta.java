// Stand-in for Tencent Bugly's com.tencent.bugly.beta.Beta: the flags are kept, no upgrade is ever
// looked for.
package com.tencent.bugly.beta;

public final class Beta {
    public static boolean autoCheckUpgrade;
    public static boolean autoDownloadOnWifi;

    private Beta() {
    }

    /**
     * Does nothing here, while Bugly's Beta looks for an app upgrade.
     */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
