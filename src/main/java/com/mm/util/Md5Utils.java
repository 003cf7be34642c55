/*
 * Computes an MD5 digest as lowercase hex and passes NoSuchAlgorithmException to the caller
 * instead of hiding it.
 */
package com.mm.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	public static String md5Hex(String text) throws NoSuchAlgorithmException {
		MessageDigest msgDigest = MessageDigest.getInstance("md5");
		StringBuffer buf = new StringBuffer();
		// The string is encoded with the platform default charset, so the same text can hash
		// differently under another default.
		byte[] digestBytes = msgDigest.digest(text.getBytes());
		int digtedByte;
		String hexTmpStr;
		for (byte b : digestBytes) {
			digtedByte = b;
			// Widens the signed byte to 0..255, so -1 becomes 255.
			if (digtedByte < 0)
				digtedByte += 256;
			hexTmpStr = Integer.toHexString(digtedByte);
			// Single-digit values get a leading zero so the output is always 32 characters.
			if (hexTmpStr.length() == 1) {
				buf.append("0");
			}
			buf.append(hexTmpStr);
		}
		return buf.toString().toLowerCase();
	}
}
