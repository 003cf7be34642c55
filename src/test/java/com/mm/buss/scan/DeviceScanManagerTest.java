/*
 * Checks that the text from DeviceScanManager.exportDevices can be read back by parseScanResult.
 * Parsing adds only the devices not already stored and returns the ids it added. Text that is not
 * an export adds nothing. tearDown releases StreamManager after each test.
 */
package com.mm.buss.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.StreamManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanManagerTest {

    @After
    public void tearDown() {
        StreamManager.getInstance().release();
    }

    /**
     * Builds a device in memory only; each caller decides whether to store it.
     */
    private static DeviceInfo device(String name, String port) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setAddress("127.0.0.1");
        device.setPort(port);
        device.setUserName("admin");
        device.setPassword("pw");
        device.setDeviceType(3);
        device.setPreviewType(1);
        device.setPlaybackType(1);
        return device;
    }

    @Test
    public void anExportAddsOnlyTheDevicesNotStoredYet() {
        String text = DeviceScanManager.getInstance().exportDevices(Arrays.asList(device("NVR", "37777"), device("DVR", "37778")));
        // Storing the DVR between export and parse makes it a duplicate, so only the NVR should be
        // added.
        DeviceManager.getInstance().addDevice(device("DVR", "37778"));

        List<Integer> ids = DeviceScanManager.getInstance().parseScanResult(text, 0);
        assertEquals(1, ids.size());
        // The added device must carry every exported field, including the password.
        DeviceInfo added = DeviceManager.getInstance().getDevice(ids.get(0));
        assertEquals("NVR", added.getDeviceName());
        assertEquals("127.0.0.1", added.getAddress());
        assertEquals("37777", added.getPort());
        assertEquals("pw", added.getPassword());
        assertEquals(3, added.getDeviceType());
        // There are two devices of type 0: the stored DVR and the newly added NVR. getDevices
        // filters on the value set by setType, not by setDeviceType, as DataManagersTest's type 1
        // and type 2 devices show.
        assertEquals(2, DeviceManager.getInstance().getDevices(0).size());
    }

    @Test
    public void plainTextGivesNoDevices() {
        // Neither a link nor a bare token is read as an export, and the store stays empty.
        assertTrue(DeviceScanManager.getInstance().parseScanResult("http://example.com/x", 0).isEmpty());
        assertTrue(DeviceScanManager.getInstance().parseScanResult("SN4K03E2FPAZ", 0).isEmpty());
        assertEquals(0, DeviceManager.getInstance().getDevices(0).size());
    }
}
