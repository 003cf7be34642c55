/*
 * Converts device records between JSON objects and DeviceInfo instances, and offers byte helpers
 * for gzip compression, fixed-length string encoding and NUL-terminated UTF-8 decoding.
 * parseDevice reads moduleType to choose the object class and type, then fills optional and
 * required fields in separate try blocks. toJson writes the same keys back, undoing the
 * playbackType offset. The gzip methods stream through 1024-byte buffers, and compressBytes and
 * decompressBytes wrap them around in-memory streams.
 */
package com.mm.util;

import com.mm.data.DeviceInfo;
import com.mm.data.NvrDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCodec {
	// A missing or unreadable moduleType falls back to a plain device of module type 0
	public static DeviceInfo parseDevice(JSONObject json) {
		DeviceInfo devInfo = null;

		try {
			// A missing or non-integer moduleType throws here and jumps to the outer catch; the
			// inner blocks catch their own JSONExceptions, so nothing else reaches it.
			int moduleType = json.getInt("moduleType");
			// Value 1 makes an NvrDevice with type 1, value 2 makes a DeviceInfo with type 2, and
			// anything else makes a DeviceInfo with type 0.
			if (moduleType == 1) {
				devInfo = new NvrDevice();
				// A new random UUID is made on every parse, so parsing the same JSON twice gives
				// two different uids.
				UUID deviceId = UUID.randomUUID();
				devInfo.setType(1);

				// previewType and playbackType are optional: if one is missing, the object keeps
				// its defaults for any setter that had not run yet, and parsing goes on.
				try {
					devInfo.setPreviewType(json.getInt("previewType"));
					// The stored playbackType is the JSON value plus 1, and toJson subtracts 1
					// again, so a JSON 0 becomes 1 in memory and 0 again on output.
					devInfo.setPlaybackType(json.getInt("playbackType") + 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// deviceType, ip, port and deviceName are required: if any is missing, the whole
				// result becomes null. userName falls back to "admin", and the password is set
				// only when the key is present.
				try {
					devInfo.setUid(deviceId.toString().trim());
					devInfo.setDeviceType(json.getInt("deviceType"));
					devInfo.setAddress(json.getString("ip"));
					devInfo.setPort(json.getString("port"));
					devInfo.setDeviceName(json.getString("deviceName"));
					if (json.has("userName"))
						devInfo.setUserName(json.getString("userName"));
					else
						devInfo.setUserName("admin");
					if (json.has("passWord"))
						devInfo.setPassword(json.getString("passWord"));
				} catch (JSONException e) {
					e.printStackTrace();
					devInfo = null;
				}
			} else if (moduleType == 2) {
				devInfo = new DeviceInfo();
				UUID deviceId = UUID.randomUUID();
				devInfo.setType(2);

				try {
					devInfo.setPreviewType(json.getInt("previewType"));
					devInfo.setPlaybackType(json.getInt("playbackType") + 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					devInfo.setUid(deviceId.toString().trim());
					devInfo.setDeviceType(json.getInt("deviceType"));
					devInfo.setAddress(json.getString("ip"));
					devInfo.setPort(json.getString("port"));
					devInfo.setDeviceName(json.getString("deviceName"));
					if (json.has("userName"))
						devInfo.setUserName(json.getString("userName"));
					else
						devInfo.setUserName("admin");
					if (json.has("passWord"))
						devInfo.setPassword(json.getString("passWord"));
				} catch (JSONException e) {
					e.printStackTrace();
					devInfo = null;
				}
			} else {
				devInfo = new DeviceInfo();
				UUID deviceId = UUID.randomUUID();
				devInfo.setType(0);

				try {
					devInfo.setPreviewType(json.getInt("previewType"));
					devInfo.setPlaybackType(json.getInt("playbackType") + 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					devInfo.setUid(deviceId.toString().trim());
					devInfo.setDeviceType(json.getInt("deviceType"));
					devInfo.setAddress(json.getString("ip"));
					devInfo.setPort(json.getString("port"));
					devInfo.setDeviceName(json.getString("deviceName"));
					if (json.has("userName"))
						devInfo.setUserName(json.getString("userName"));
					else
						devInfo.setUserName("admin");
					if (json.has("passWord"))
						devInfo.setPassword(json.getString("passWord"));
				} catch (JSONException e) {
					e.printStackTrace();
					devInfo = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			devInfo = new DeviceInfo();
			UUID deviceId = UUID.randomUUID();
			devInfo.setType(0);

			try {
				devInfo.setPreviewType(json.getInt("previewType"));
				devInfo.setPlaybackType(json.getInt("playbackType") + 1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				devInfo.setUid(deviceId.toString().trim());
				devInfo.setDeviceType(json.getInt("deviceType"));
				devInfo.setAddress(json.getString("ip"));
				devInfo.setPort(json.getString("port"));
				devInfo.setDeviceName(json.getString("deviceName"));
				if (json.has("userName"))
					devInfo.setUserName(json.getString("userName"));
				else
					devInfo.setUserName("admin");
				if (json.has("passWord"))
					devInfo.setPassword(json.getString("passWord"));
			} catch (JSONException e1) {
				e1.printStackTrace();
				devInfo = null;
			}
		}
		return devInfo;
	}

	/**
	 * Writes the fields parseDevice reads, storing the type as moduleType. A null value passed to
	 * org.json put removes the key, so a null password is left out, and parseDevice then skips it.
	 * Returns null if any put throws.
	 */
	public static JSONObject toJson(DeviceInfo device) {
		JSONObject json = new JSONObject();
		try {
			json.put("moduleType", device.getType());
			json.put("deviceType", device.getDeviceType());
			json.put("ip", device.getAddress());
			json.put("port", device.getPort());
			json.put("deviceName", device.getDeviceName());
			json.put("userName", device.getUserName());
			json.put("passWord", device.getPassword());
			json.put("previewType", device.getPreviewType());
			json.put("playbackType", device.getPlaybackType() - 1);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * Copies the input through the gzip stream until the end of the stream. finish() writes the
	 * gzip trailer but leaves compressOut open, so the caller still owns and closes both streams.
	 */
	public static void gzipCompress(InputStream compressIn, OutputStream compressOut) throws Exception {
		GZIPOutputStream gzipOut = new GZIPOutputStream(compressOut);
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = compressIn.read(buf, 0, buf.length)) != -1) {
			gzipOut.write(buf, 0, len);
		}
		gzipOut.finish();
	}
	
	/**
	 * Returns exactly length bytes: longer encodings are cut and shorter ones padded with zeros.
	 * "abc" with length 5 gives 61 62 63 00 00. A cut can split a multibyte character. An unknown
	 * encoding returns null.
	 */
	public static byte[] encodeToFixedBytes(final String source, final String encoding, final int length) {
		byte[] sourceBytes = null;
		
		try{
			sourceBytes = new byte[length];
			byte temp[] = source.getBytes(encoding);

			for (int i = 0; i < temp.length && i < length; i++) {
				sourceBytes[i] = temp[i];
			}
		} catch(UnsupportedEncodingException e1) {
			e1.printStackTrace();
			sourceBytes = null;
		}
		
		return sourceBytes;
	}

	/**
	 * Always returns 128 chars, one per encoded byte; bytes past 128 are dropped and unused slots
	 * stay '\0'. An unknown encoding returns null.
	 */
	public static char[] encodeToChars(final String source, final String encoding) {
		char[] sourceChars = null;
		try {
			byte temp[] = source.getBytes(encoding);

			sourceChars = new char[128];
			for (int i = 0; i < temp.length && i < sourceChars.length; i++) {
				sourceChars[i] = (char) temp[i];
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			sourceChars = null;
		}
		return sourceChars;
	}

	// Decodes UTF-8 and cuts the text at the first NUL character
	public static String decodeUtf8(byte[] bytes) {
		String str = "";
		try {
			str = new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Bytes "ab\0cd" decode to "ab"; with no NUL the whole text is kept.
		int index = str.indexOf(0x00);
		if (index != -1) str = str.substring(0, index);
		return str;
	}

	/**
	 * Closing the gzip stream also closes unCompressIn, but unCompressOut stays open. Input that
	 * is not gzip data makes the constructor or read throw.
	 */
	public static void gzipDecompress(InputStream unCompressIn, OutputStream unCompressOut) throws Exception {
		GZIPInputStream gzipIn = new GZIPInputStream(unCompressIn);
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = gzipIn.read(buf, 0, buf.length)) != -1) {
			unCompressOut.write(buf, 0, len);
		}
		gzipIn.close();
	}

	/**
	 * The buffer is read only after gzipCompress has called finish(), so the returned bytes
	 * include the gzip trailer.
	 */
	public static byte[] compressBytes(byte[] source) throws Exception {
		ByteArrayInputStream compressIn = new ByteArrayInputStream(source);
		ByteArrayOutputStream compressOut = new ByteArrayOutputStream();
		gzipCompress(compressIn, compressOut);
		byte[] res = compressOut.toByteArray();
		compressOut.flush();
		compressOut.close();
		compressIn.close();
		return res;
	}

	/**
	 * Gunzips a whole byte array in memory; the caller gets the exception if the input is not
	 * valid gzip data.
	 */
	public static byte[] decompressBytes(byte[] source) throws Exception {
		ByteArrayInputStream unCompressIn = new ByteArrayInputStream(source);
		ByteArrayOutputStream unCompressOut = new ByteArrayOutputStream();
		gzipDecompress(unCompressIn, unCompressOut);
		byte[] res = unCompressOut.toByteArray();
		unCompressOut.flush();
		unCompressOut.close();
		unCompressIn.close();
		return res;
	}
}
