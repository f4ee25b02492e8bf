/*
 * Static helper that produces a 32-character hex string, because each of the 16 MD5 digest bytes
 * yields two characters.
 */
package com.example.bestpaytest;

import java.security.MessageDigest;

public class CryptTool {
	// hex MD5 (lower case) of the UTF-8 bytes
	public static String md5Digest(String src) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] b = md.digest(src.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// The & 0xff turns the signed byte into 0..255, so %02x always gives two digits; for
			// example, byte -1 becomes "ff" and byte 10 becomes "0a".
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}
}
