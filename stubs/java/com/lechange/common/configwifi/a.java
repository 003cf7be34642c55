// Stand-in for the sound-pairing encoder (a native library): writes a small WAV file that
// carries the device serial number, the Wi-Fi SSID, its password and its security style as plain tones.
// Tone scheme: a 500 Hz start tone (100 ms), then per byte of "serial\nssid\npassword\nstyle" (UTF-8) two
// tones, high nibble then low nibble, each at 1000 + 150 * nibble Hz for 40 ms followed by 10 ms of
// silence, then the 500 Hz tone again; the whole is written `repeat` times. 16-bit mono PCM.
package com.lechange.common.configwifi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class a {
    public enum a_2 {
        LCConfigWifi_Type_ALL
    }

    private static volatile boolean stopped;

    /**
     * Writes the pairing sound to wavFilePath. The flag argument is not used by this encoder;
     * sampleRate is in Hz, repeat is how many times the message is written (at least once).
     */
    public static void a(String deviceSn, String ssid, String ssidPassword, String pwdStyle, a_2 type,
                         String wavFilePath, boolean flag, int sampleRate, int repeat) {
        stopped = false;
        String message = deviceSn + "\n" + ssid + "\n" + ssidPassword + "\n" + pwdStyle;
        byte[] payload = message.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        for (int round = 0; round < Math.max(1, repeat) && !stopped; round++) {
            tone(samples, sampleRate, 500, 100);
            for (int i = 0; i < payload.length && !stopped; i++) {
                tone(samples, sampleRate, 1000 + 150 * ((payload[i] >> 4) & 0x0f), 40);
                tone(samples, sampleRate, 0, 10);
                tone(samples, sampleRate, 1000 + 150 * (payload[i] & 0x0f), 40);
                tone(samples, sampleRate, 0, 10);
            }
            tone(samples, sampleRate, 500, 100);
        }
        if (stopped) {
            return;
        }
        byte[] data = samples.toByteArray();
        try (FileOutputStream out = new FileOutputStream(wavFilePath)) {
            out.write(header(data.length, sampleRate));
            out.write(data);
        } catch (IOException e) {
            Log.w("configwifi", "cannot write " + wavFilePath, e);
        }
    }

    // Stops the pairing sound being made
    public static void a() {
        stopped = true;
    }

    // frequency 0 is silence
    private static void tone(ByteArrayOutputStream out, int sampleRate, int frequency, int millis) {
        int count = sampleRate * millis / 1000;
        for (int i = 0; i < count; i++) {
            int value = frequency == 0 ? 0 : (int) (Math.sin(2 * Math.PI * frequency * i / sampleRate) * 16000);
            out.write(value & 0xff);
            out.write((value >> 8) & 0xff);
        }
    }

    private static byte[] header(int dataLength, int sampleRate) {
        byte[] header = new byte[44];
        putText(header, 0, "RIFF");
        putInt(header, 4, 36 + dataLength);
        putText(header, 8, "WAVE");
        putText(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, 1);
        putInt(header, 24, sampleRate);
        putInt(header, 28, sampleRate * 2);
        putShort(header, 32, 2);
        putShort(header, 34, 16);
        putText(header, 36, "data");
        putInt(header, 40, dataLength);
        return header;
    }

    private static void putText(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] target, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static void putShort(byte[] target, int offset, int value) {
        target[offset] = (byte) value;
        target[offset + 1] = (byte) (value >> 8);
    }
}
