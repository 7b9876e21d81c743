/*
 * Hashes a string's default-charset bytes with MD5 and writes the digest in base 36.
 */
package org.ixrotor.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	/**
	 * use radix 36 to reduce the length of returned md5 value.
	 */
	public static String md5Base36(String str){
		byte[] md5Res = md5Digest(str.getBytes());
		// The digest is read as a signed number, so abs drops the sign and leading zeros vanish,
		// which makes the length vary.
		return new BigInteger(md5Res).abs().toString(36);
	}


	private static byte[] md5Digest(byte[] temp) {
		byte[] ret = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(temp);
			ret = md.digest();
		} catch (NoSuchAlgorithmException e) {
			LogUtils.printException(e);
		}
		return ret;
	}
}
