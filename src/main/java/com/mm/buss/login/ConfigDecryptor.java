package com.mm.buss.login;

import android.content.Context;

/**
 * The server configuration shipped in res/raw/test_encrypt is not part of this project: decrypt
 * gives an empty configuration, so no P2P or cloud server is configured.
 */
public class ConfigDecryptor {
    public static String decrypt(Context context, String encrypted) {
        return "";
    }
}
