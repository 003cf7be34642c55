/*
 * Provides two static byte helpers: one folds a string key into a 16-byte array, and one decrypts
 * AES/ECB data with a string key.
 */
package com.mm.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	// Folds the UTF-8 bytes of the key into 16 bytes by XOR
	public static byte[] foldKey(final String key) {
		// Bytes past the 16th wrap around; in a 20-byte key, byte 16 is XORed into slot 0 and byte
		// 19 into slot 3.
		byte keyBytesArr[] = new byte[16];
		
		try {
		byte byteSource[] = key.getBytes("UTF-8");
		int len = byteSource.length;
		
		for(int i = 0, j = 0; i < len; i++, j++) {
			keyBytesArr[j % 16] = (byte) (byteSource[i] ^ keyBytesArr[j % 16]);
		}	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		
		return keyBytesArr;
	}
	
	public static byte[] aesDecrypt(final byte[] source, final String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's bytes use the platform default charset, and the result must be 16, 24 or 32
		// bytes long, or init throws.
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		
		// doFinal removes the PKCS5 padding and throws if the data length or the padding is
		// invalid.
		return cipher.doFinal(source);
	}
}
