package com.melsabex.dsharesdk.platform;

/**
 * 分享信息类
 * */
public class ShareInfo {
    /**
     * Platform name, the key in ShareInfoManager.
     */
    public String name;
    public String appId;
    public String appSecret;

    public String secret;
    public String scope;

    public ShareInfo(){
    }

    /**
     * The platform name ("qq", "wechat", ...) and that platform's app id.
     */
    public ShareInfo(String name, String appId) {
        this.name = name;
        this.appId = appId;

    }
}
