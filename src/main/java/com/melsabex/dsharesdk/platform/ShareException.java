/*
 * Carries a message and an int error code, and the factory methods fix the codes: -2 not
 * installed, -3 not configured, -4 missing extras, -5 unsupported share type and -6 unsupported
 * image source. The one-argument constructor defaults the code to -1, which PlatformManager and
 * QqPlatform use for unsupported platforms and share types.
 */
package com.melsabex.dsharesdk.platform;

/**
 * SDK内部异常类
 * */
public class ShareException extends Exception {
    /**
     * 错误码
     * */
    private int code;
    public ShareException(String message) {
        this(message, -1);
    }

    public ShareException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * A null source is concatenated as the text "null" in the message.
     */
    public static ShareException imageTypeUnsupported(ShareRequest.ImageSource source) {
        return new ShareException("share image type [" +
                source + "] not support", -6);
    }

    public static ShareException shareTypeUnsupported(ShareRequest.ShareType type) {
        return new ShareException("share type [" +
                type + "] not support", -5);
    }

    public static ShareException notConfigured(String platformName) {
        return new ShareException(platformName +
                " not config share info." +
                "Please config it by call 'DShareSdk.putShareInfo' method", -3);
    }

    public static ShareException notInstalled(String platformName) {
        return new ShareException(platformName + " not installed" +
                "Please install Wechat", -2);
    }

    public static ShareException missingExtra(String platformName){
        return new ShareException(platformName + " Extra message is missing", -4);
    }

    public int getCode() {
        return this.code;
    }
}
