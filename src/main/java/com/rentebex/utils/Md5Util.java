/*
 * Hashes a byte array with MD5 and returns the digest as lowercase hex.
 */
package com.rentebex.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Util {
	public static String md5(byte[] s) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		md.update(s);
		byte[] md5 = md.digest();
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5.length; i++) {
			// Pads single-digit bytes, e.g. 0x0a becomes 0a, so the result is always 32
			// characters.
			if (Integer.toHexString(0xFF & md5[i]).length() == 1)
				hexValue.append("0").append(
						Integer.toHexString(0xFF & md5[i]));
			else
				hexValue.append(Integer.toHexString(0xFF & md5[i]));
		}
		return hexValue.toString();
	}
}
