package com.melsabex.app.hearfun.inter.common;

/**
 * Marker for classes whose names and fields must survive obfuscation (JSON and Parcel models).
 */
public interface NotConfuseInterface {
}
