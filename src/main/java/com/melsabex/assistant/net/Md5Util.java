/*
 * Hashes a string's default-charset bytes with MD5 and returns the digest as a base-36 number.
 */
package com.melsabex.assistant.net;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String md5Base36(String value){
		byte[] data=md5(value.getBytes());
		// The digest is read as a signed number and abs() drops its sign, so the text has no fixed
		// length.
		return new BigInteger(data).abs().toString(36);
	}
	
	private static byte[] md5(byte[] source) {
        byte[] tmp = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(source);
            tmp = md5.digest();
        } catch (NoSuchAlgorithmException e) {
             e.printStackTrace();
        }
        return tmp;
    }
}
