/*
 * Turns a hex string into bytes, reading two characters per byte.
 */
package com.mm.util;

public class HexUtils {

	public static byte[] hexToBytes(String text) {
		if (null == text || "".equals(text)) {
			return null;
		}
		text = text.toUpperCase();
		// For an odd length the last character is ignored: "ABC" gives one byte.
		int length = text.length() / 2;
		char[] hexChars = text.toCharArray();
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// "1f" is uppercased to "1F", giving 1<<4 | 15 = 0x1F, which is 31.
			bytes[i] = (byte) (hexValue(hexChars[pos]) << 4 | hexValue(hexChars[pos + 1]));

		}
		return bytes;
	}

	private static byte hexValue(char ch) {
		return (byte) "0123456789ABCDEF".indexOf(ch);
	}
}
