/*
 * Unit checks for the com.mm.util helpers. They cover hex parsing, MD5 hex digests, key folding
 * and AES decryption, and the JSON device codec with its defaults and type mapping. They also
 * cover gzip compression, fixed-width text encoding, ModeConverter's mappings, NetworkUtils'
 * reading of mobile and Wi-Fi state, and DialogHelper.styleButtons. The network and dialog tests
 * rely on Robolectric's application context, its shadow ConnectivityManager and a built activity.
 */
package com.mm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mm.data.DeviceInfo;
import com.mm.data.NvrDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void hexToBytesReadsPairsInEitherCase() {
		// Each pair of hex digits becomes one byte, in upper or lower case. Empty or null input
		// gives null rather than an empty array.
		assertArrayEquals(new byte[] {0x0a, (byte) 0xff, 0x7f}, HexUtils.hexToBytes("0aFF7f"));
		assertNull(HexUtils.hexToBytes(""));
		assertNull(HexUtils.hexToBytes(null));
	}

	@Test
	public void md5HelpersGiveLowerCaseHexWithLeadingZeros() throws Exception {
		String admin = "21232f297a57a5a743894a0e4a801fc3";
		assertEquals(admin, Md5Utils.md5Hex("admin"));
		// Both helpers must give the same lower-case digest.
		assertEquals(admin, DialogHelper.md5Hex("admin"));
	}

	@Test
	public void foldKeyXorsPast16BytesAndAesDecryptUndoesAes() throws Exception {
		// foldKey keeps the first 16 bytes and XORs each byte past the sixteenth into the start,
		// so 'X' lands on byte 0 and 'Y' on byte 1.
		byte[] expected = "0123456789abcdef".getBytes("UTF-8");
		expected[0] ^= 'X';
		expected[1] ^= 'Y';
		assertArrayEquals(expected, CryptoUtils.foldKey("0123456789abcdefXY"));
		assertArrayEquals(new byte[16], CryptoUtils.foldKey(""));

		// Encrypts with the standard JCE cipher so that aesDecrypt is checked against an
		// independent result. The 21-byte text pads to two 16-byte blocks.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("fedcba9876543210".getBytes("UTF-8"), "AES"));
		byte[] secret = cipher.doFinal("twenty-one byte text.".getBytes("UTF-8"));
		assertEquals("twenty-one byte text.",
				new String(CryptoUtils.aesDecrypt(secret, "fedcba9876543210"), "UTF-8"));
	}

	@Test
	public void deviceJsonBothWaysKeepsModuleTypeAndStreamTypes() throws Exception {
		// Runs once with moduleType 1, which must give an NvrDevice, and once with 2, which must
		// not.
		for (int moduleType = 1; moduleType <= 2; moduleType++) {
			JSONObject json = new JSONObject().put("moduleType", moduleType).put("deviceType", 3)
					.put("ip", "127.0.0.1").put("port", "37777").put("deviceName", "Hall")
					.put("userName", "user").put("passWord", "pw").put("previewType", 1)
					.put("playbackType", 0);
			DeviceInfo device = DeviceCodec.parseDevice(json);
			assertEquals(moduleType == 1, device instanceof NvrDevice);
			assertEquals(moduleType, device.getType());
			// The JSON playbackType 0 is read as 1, and toJson must turn it back into 0, as the
			// key loop checks.
			assertEquals(1, device.getPlaybackType());
			assertEquals("127.0.0.1", device.getAddress());
			assertEquals("pw", device.getPassword());
			JSONObject back = DeviceCodec.toJson(device);
			for (String key : Arrays.asList("moduleType", "deviceType", "ip", "port", "deviceName",
					"userName", "passWord", "previewType", "playbackType")) {
				// Values are compared as text, so each key must round-trip to the same string.
				assertEquals(key, json.get(key).toString(), back.get(key).toString());
			}
		}
	}

	@Test
	public void parseDeviceFillsDefaultsForMissingFieldsAndDropsOneWithoutAddress() throws Exception {
		// moduleType, userName, passWord, previewType and playbackType are all absent. parseDevice
		// then supplies type 0, user "admin" and playback type 2.
		JSONObject json = new JSONObject().put("deviceType", 0).put("ip", "127.0.0.1")
				.put("port", "37777").put("deviceName", "Gate");
		DeviceInfo device = DeviceCodec.parseDevice(json);
		assertEquals(0, device.getType());
		assertEquals("admin", device.getUserName());
		assertEquals(2, device.getPlaybackType());
		assertEquals("Gate", device.getDeviceName());

		// Without an ip the device is dropped, and parseDevice returns null.
		json.remove("ip");
		assertNull(DeviceCodec.parseDevice(json.put("moduleType", 0)));
	}

	@Test
	public void codecBytesAndTexts() throws Exception {
		byte[] text = "device list, device list, device list".getBytes("UTF-8");
		byte[] packed = DeviceCodec.compressBytes(text);
		// The output starts with the gzip signature bytes 1f 8b, and decompressing it gives back
		// the input.
		assertEquals((byte) 0x1f, packed[0]);
		assertEquals((byte) 0x8b, packed[1]);
		assertArrayEquals(text, DeviceCodec.decompressBytes(packed));

		// The result has exactly the requested length: shorter text is padded with zero bytes and
		// longer text is cut. An unknown charset gives null.
		assertArrayEquals(new byte[] {'a', 'b', 0, 0}, DeviceCodec.encodeToFixedBytes("ab", "UTF-8", 4));
		assertArrayEquals(new byte[] {'a', 'b'}, DeviceCodec.encodeToFixedBytes("abc", "UTF-8", 2));
		assertNull(DeviceCodec.encodeToFixedBytes("ab", "no-such-charset", 4));
		char[] chars = DeviceCodec.encodeToChars("ab", "UTF-8");
		// The result is 128 chars both for "ab" and for a 130-char input: short text is
		// zero-padded and long text is cut.
		assertEquals(128, chars.length);
		assertEquals("ab", new String(chars, 0, 2));
		assertEquals(0, chars[2]);
		assertEquals(128, DeviceCodec.encodeToChars("x".repeat(130), "UTF-8").length);

		// Decoding stops at the first zero byte, so the trailing 'x' is dropped; the two bytes
		// after 'h' form é. Without a zero byte the whole array is decoded.
		assertEquals("h\u00e9", DeviceCodec.decodeUtf8(new byte[] {'h', (byte) 0xc3, (byte) 0xa9, 0, 'x'}));
		assertEquals("hx", DeviceCodec.decodeUtf8(new byte[] {'h', 'x'}));
	}

	@Test
	public void modeConverterMapsEachModeAndTheRest() {
		assertEquals(3, ModeConverter.toStreamType(1));
		assertEquals(2, ModeConverter.toStreamType(0));
		assertEquals(2, ModeConverter.toChannelType(3));
		assertEquals(1, ModeConverter.toChannelType(2));
		assertEquals(1, ModeConverter.toModuleMode(2));
		assertEquals(2, ModeConverter.toModuleMode(3));
	}

	/**
	 * Installs mobile and Wi-Fi NetworkInfo entries in the shadow ConnectivityManager. A null
	 * state leaves no entry for that network type.
	 */
	private static void network(Context context, NetworkInfo.State mobile, NetworkInfo.State wifi) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile == null ? null
				: ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi == null ? null
				: ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
	}

	@Test
	public void networkUtilsReadMobileAndWifiStates() {
		Context context = RuntimeEnvironment.getApplication();
		// A network that is only connecting already counts as online, but Wi-Fi must be connected
		// to count as connected.
		network(context, NetworkInfo.State.CONNECTING, NetworkInfo.State.DISCONNECTED);
		assertTrue(NetworkUtils.isOnline(context));
		assertFalse(NetworkUtils.isWifiConnected(context));
		network(context, null, NetworkInfo.State.CONNECTED);
		assertTrue(NetworkUtils.isOnline(context));
		assertTrue(NetworkUtils.isWifiConnected(context));
		network(context, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTING);
		assertTrue(NetworkUtils.isOnline(context));
		assertFalse(NetworkUtils.isWifiConnected(context));
		// In these cases, online is false only when neither network is connected or connecting.
		network(context, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		assertFalse(NetworkUtils.isOnline(context));
		// Without Wi-Fi info, isWifiConnected is false even though the device is online.
		network(context, NetworkInfo.State.CONNECTED, null);
		assertTrue(NetworkUtils.isOnline(context));
		assertFalse(NetworkUtils.isWifiConnected(context));
	}

	@Test
	public void styleButtonsCentresTheChosenButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("m")
				.setPositiveButton("ok", null).setNegativeButton("no", null).show();
		// Passing 1 styles only the positive button: centred, weight 1, a right margin of 10 and a
		// solid colour background. The negative button is left uncentred.
		DialogHelper.styleButtons(dialog, 1);
		Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positive.getLayoutParams();
		assertEquals(Gravity.CENTER, params.gravity);
		assertEquals(1.0f, params.weight, 0f);
		assertEquals(10, params.rightMargin);
		assertEquals(Color.parseColor("#124B69"), ((ColorDrawable) positive.getBackground()).getColor());
		assertTrue(((LinearLayout.LayoutParams) dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
				.getLayoutParams()).gravity != Gravity.CENTER);
		// The call also sets the dialog window's width.
		assertEquals(1040, dialog.getWindow().getAttributes().width);
	}
}
