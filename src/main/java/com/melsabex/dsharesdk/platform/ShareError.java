/*
 * Immutable error value whose code, message and detail are fixed at construction.
 */
package com.melsabex.dsharesdk.platform;

/**
 * 分享错误信息
 * */
public class ShareError {
    public final int code;
    public final String message;
    public final String detail;

    public ShareError(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
}
