package com.melsabex.common.android.dynamicloader.inter;

public interface EnjoyListenSpiderInterface {
    /**
     *
     * @param jiamiUrl url加密
     * @param fromCache 是否从缓存去的下载url，如果为false，则直接发起请求
     * */
    String getDownloadUriFromJiamiUrl(String jiamiUrl, boolean fromCache);
}
