/*
 * Writes a device list to a new temporary JSON file on each call and points the netsdk.devices
 * system property at it; device builds one entry with a fixed address, user and a single Door
 * channel.
 */
package com.mm.android.direct.devicemanager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Points the SDK stand-in at a fresh data file. */
public class StandInData {
    public static void use(String json) {
        try {
            File file = File.createTempFile("devices", ".json");
            file.deleteOnExit();
            try (FileWriter out = new FileWriter(file)) {
                // Single quotes become double quotes, so values inserted unescaped must not
                // contain either.
                out.write(json.replace('\'', '"'));
            }
            System.setProperty("netsdk.devices", file.getAbsolutePath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String device(String name, String serial, int port, String password, boolean lan, boolean initialised) {
        return "{'name':'" + name + "','address':'127.0.0.1','serial':'" + serial + "','port':" + port
                + ",'user':'admin','password':'" + password + "','channels':[{'name':'Door'}],'lanSearch':" + lan
                + ",'initialised':" + initialised + "}";
    }
}
