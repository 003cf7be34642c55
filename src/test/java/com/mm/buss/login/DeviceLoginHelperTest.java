/*
 * Runs DeviceLoginHelper against the device and account entries in DATA. setUp writes DATA to a
 * temporary file named by the netsdk.devices system property, and tearDown unsets that property.
 * Each login test first stores a device through storedDevice, then calls loginDevice and reads the
 * result back from DeviceManager and ChannelManager. The login tests cover rebuilt channel lists,
 * door-station marking, a P2P route, and the error codes and remaining attempts for failed logins.
 * The last test covers getDeviceList's result codes and DeviceListParser's rejection of input that
 * is not a device list.
 */
package com.mm.buss.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceLoginHelperTest {
    /**
     * The Recorder entry at port 37777 and the Door entry at 37778 match the ports and passwords
     * the tests pass to storedDevice. The two accounts cover a user with devices and a user
     * without any.
     */
    private static final String DATA = "{'devices':["
            + "{'name':'Recorder','address':'127.0.0.1','port':37777,'user':'admin','password':'pw1','deviceType':'NVR',"
            + "'typeCode':5,'softwareVersion':'2.0','multiPlay':true,'channels':[{'name':'a'},{'name':'b'},{'name':'c'}]},"
            + "{'name':'Door','address':'127.0.0.1','port':37778,'user':'admin','password':'pw2','deviceType':'VTO2000',"
            + "'channels':[{'name':'door','type':'VTO'}]}],"
            + "'accounts':[{'name':'owner','password':'secret','devices':[{'device':'Recorder'},{'device':'Door'}]},"
            + "{'name':'empty','password':'secret'}]}";

    @Before
    public void setUp() throws Exception {
        File data = File.createTempFile("devices", ".json");
        // The file is deleted when the JVM exits; tearDown only clears the property.
        data.deleteOnExit();
        // JSON needs double quotes, so the single quotes in DATA are swapped before the file is
        // written.
        Files.write(data.toPath(), DATA.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("netsdk.devices", data.getAbsolutePath());
    }

    @After
    public void tearDown() {
        System.clearProperty("netsdk.devices");
    }

    /**
     * Stores a device of type 3 under the "Channel" and "Alarm out" name prefixes. No channel
     * count is set, and the lockout test still finds one channel for such a device.
     */
    private DeviceInfo storedDevice(String port, String password) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName("Device " + port);
        device.setAddress("127.0.0.1");
        device.setPort(port);
        device.setUserName("admin");
        device.setPassword(password);
        device.setDeviceType(3);
        DeviceManager.getInstance().addDevice(device, "Channel", "Alarm out");
        return device;
    }

    @Test
    public void loginFillsChannelsAndAddsTheZeroChannel() {
        DeviceInfo device = storedDevice("37777", "pw1");
        // Kept so the test can show that the login reuses the stored first channel's id rather
        // than replacing it.
        int firstChannelId = ChannelManager.getInstance().getChannels(device.getId()).get(0).getId();

        LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(device);

        assertNotEquals(0, handle.handle);
        List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(device.getId());
        // Recorder has three channels and multiPlay true in DATA. Three numbered channels plus one
        // zero channel of type 0 make four.
        assertEquals(4, channels.size());
        assertEquals(firstChannelId, channels.get(0).getId());
        // Names come from the stored "Channel" prefix with two-digit numbering, not from DATA's
        // channel names.
        assertEquals("Channel 03", channels.get(2).getName());
        assertEquals(0, channels.get(3).getType());
        DeviceInfo stored = DeviceManager.getInstance().getDevice(device.getId());
        // The device's channel count is three, so the zero channel is not counted.
        assertEquals(3, stored.getChannelCount());
        assertTrue(stored.isMultiPlayEnabled());
    }

    @Test
    public void loginToADoorStationMarksItVto() {
        DeviceInfo device = storedDevice("37778", "pw2");

        assertNotEquals(0, DeviceLoginHelper.getInstance().loginDevice(device).handle);
        // DATA gives Door the type VTO2000 and one channel of type VTO, and both the device and
        // that channel end up marked as VTO.
        assertTrue(DeviceManager.getInstance().getDevice(device.getId()).hasVto());
        assertTrue(ChannelManager.getInstance().getChannels(device.getId()).get(0).isVto());
    }

    @Test
    public void p2pLoginStoresTheServerItWentThrough() throws Exception {
        // p2pServerOverseas is a private static field, so it is set by reflection. The finally
        // block resets it to an empty string so later tests do not see it.
        Field overseas = DeviceLoginHelper.class.getDeclaredField("p2pServerOverseas");
        overseas.setAccessible(true);
        overseas.set(null, "p2p.example");
        // Registers the same server name with INameSolution, giving the login a P2P entry for it.
        INameSolution.instance().AddP2PInfo("p2p.example", "", "", 8800);
        try {
            DeviceInfo device = storedDevice("37777", "pw1");
            // The device is switched to type 0 for this login, and the stored type must still be 0
            // afterwards.
            device.setDeviceType(0);
            assertNotEquals(0, DeviceLoginHelper.getInstance().loginDevice(device).handle);
            assertEquals(0, DeviceManager.getInstance().getDevice(device.getId()).getDeviceType());
        } finally {
            overseas.set(null, "");
        }
    }

    @Test
    public void wrongPasswordCountsDownThenLocksAndUnknownAddressTimesOut() {
        DeviceInfo device = storedDevice("37777", "wrong");

        LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(device);
        // A failed login returns handle 0, and the first wrong password leaves four attempts.
        assertEquals(0, handle.handle);
        assertEquals(-2147483548, handle.errorCode);
        assertEquals(4, handle.byLeftLogTimes);
        // These are attempts two to five. After the fifth failure the error code becomes the lock
        // code, which ErrorMessages maps to device_add_lock_tag.
        for (int attempt = 2; attempt <= 5; attempt++)
            handle = DeviceLoginHelper.getInstance().loginDevice(device);
        assertEquals(-2147483544, handle.errorCode);

        // Port 40000 has no entry in DATA. It yields the code that ErrorMessages maps to the
        // request-timeout text.
        LoginHandle unknown = DeviceLoginHelper.getInstance().loginDevice(storedDevice("40000", "pw1"));
        assertEquals(0, unknown.handle);
        assertEquals(-2147483546, unknown.errorCode);
        // The failed logins leave the stored single channel in place.
        assertEquals(1, ChannelManager.getInstance().getChannels(device.getId()).size());
    }

    @Test
    public void cloudDeviceListResultCodes() {
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        // Result 0, with both of owner's devices appended in DATA order.
        assertEquals(0, DeviceLoginHelper.getInstance().getDeviceList("owner", "secret", 0, devices));
        assertEquals(2, devices.size());
        assertEquals("Door", devices.get(1).getDeviceName());
        // Door comes second and gets id 2; its numeric JSON port comes back as the string "37778".
        assertEquals(2, devices.get(1).getId());
        assertEquals("37778", devices.get(1).getPort());

        // An account with no devices gives 1 and a wrong password gives 2. Input that is null or
        // not JSON makes the parser return -1.
        assertEquals(1, DeviceLoginHelper.getInstance().getDeviceList("empty", "secret", 0, new ArrayList<DeviceInfo>()));
        assertEquals(2, DeviceLoginHelper.getInstance().getDeviceList("owner", "nope", 0, new ArrayList<DeviceInfo>()));
        assertEquals(-1, DeviceListParser.getInstance().parseDeviceList(null, devices, 0));
        assertEquals(-1, DeviceListParser.getInstance().parseDeviceList("<html>", devices, 0));
    }
}
