/*
 * Turns a string into its 32-character lower-case hex MD5.
 */
package com.cybetix.utils;

import java.security.MessageDigest;

public class MD5Util {
	/** Lower-case hex MD5 of the UTF-8 bytes: password hashes and cache file names. */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte gives
				// exactly two digits: -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Rethrown unchecked, so callers need not declare the checked exceptions.
			throw new RuntimeException(e);
		}
	}
}
