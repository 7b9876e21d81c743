// Stand-in for the vendor SDK's com.vendor.sdk.core.SdkKeys: keeps the keys it is given.
package com.vendor.sdk.core;

public final class SdkKeys {
    private static String key;
    private static String secret;
    private static String appKey;

    private SdkKeys() {
    }

    public static void setKeyAndSecret(String newKey, String newSecret) {
        key = newKey;
        secret = newSecret;
    }

    public static void setAppKey(String newAppKey) {
        appKey = newAppKey;
    }
}
