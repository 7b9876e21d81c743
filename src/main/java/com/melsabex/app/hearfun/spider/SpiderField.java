/*
 * Pairs a string key with an integer index in two public mutable fields.
 */
package com.melsabex.app.hearfun.spider;

public class SpiderField {
    public int index;

    public String key;
}
