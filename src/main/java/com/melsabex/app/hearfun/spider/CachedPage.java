/*
 * Pairs a content string with a long timestamp as two public mutable fields.
 */
package com.melsabex.app.hearfun.spider;

public class CachedPage {
    public String content;

    public long timestamp;
}
