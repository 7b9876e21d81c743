/*
 * Hashes a string with MD5 and writes the digest as a base-36 number, giving the short text that
 * UpdateInfo compares against its cc field.
 */
package org.ixrotor.playman.update.android;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5Base36(String content) {
        byte[] cc = md5Digest(content.getBytes());
        // The digest bytes are read as a signed number and the sign is dropped, so the result
        // never starts with a minus and has no fixed width.
        return new BigInteger(cc).abs().toString(36);
    }

    private static byte[] md5Digest(byte[] bytes) {
        byte[] result = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            digest.update(bytes);

            result = digest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }
}
