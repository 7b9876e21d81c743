package com.melsabex.dsharesdk.platform;

/**
 * 分享信息类
 * */
public class ShareInfo {
    public String appId;
    public String appSecret;

    public String secret;
    public String scope;

    public ShareInfo(){
    }

    /**
     * Argument order is secret then id, the reverse of the field order.
     */
    public ShareInfo(String appSecret, String appId) {
        this.appSecret = appSecret;
        this.appId = appId;

    }
}
