package com.melsabex.dsharesdk.platform;

/**
 * 配置类
 * */
public class Config {
    /**
     * 是否开启调试
     * */
    public static boolean debugEnabled = true;
}
