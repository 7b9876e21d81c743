/*
 * Takes a piece of text and returns a processed version of it.
 */
package com.melsabex.app.hearfun.spider;

public interface TextProcessor {
    String process(String text);
}
