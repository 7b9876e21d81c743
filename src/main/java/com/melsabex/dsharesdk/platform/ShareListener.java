package com.melsabex.dsharesdk.platform;

/**
 * 分享回复接口
 * 开发者可以将该接口传递给DShareSdk
 * */
public interface ShareListener {
    /**
     * 分享成功
     * */
    public void onSuccess(Platform platform);

    /**
     * 分享失败
     * */
    public void onError(Platform platform, ShareError error);

    /**
     * 分享结果
     * */
    public void onResult(Platform platform, int result, String info, UserInfo userInfo);
}
