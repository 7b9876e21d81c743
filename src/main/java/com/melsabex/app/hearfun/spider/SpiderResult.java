package com.melsabex.app.hearfun.spider;

public class SpiderResult {
    public String content;

    public long timestamp;
}
