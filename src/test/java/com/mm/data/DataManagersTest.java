/*
 * Covers the shared data managers together. DeviceManager.addDevice with name prefixes creates the
 * device's channels in ChannelManager and its alarm outputs in AlarmOutManager, and removeDevice
 * deletes all three. StreamManager hands out ids per table and restores typed devices after a
 * release. The tests also check how ChannelManager reconciles channel lists on reset and on a
 * multi-play refresh, how GroupManager keeps a group's channel map, and how AlarmOutManager
 * replaces outputs with queried ones.
 */
package com.mm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagersTest {
    private final DeviceManager devices = DeviceManager.getInstance();
    private final ChannelManager channels = ChannelManager.getInstance();

    private DeviceInfo addDevice(String name, int channelCount) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setAddress("127.0.0.1");
        device.setPort("37777");
        device.setChannelCount(channelCount);
        devices.addDevice(device, "Channel", "Alarm out");
        return device;
    }

    private List<String> names(List<ChannelInfo> list) {
        List<String> result = new ArrayList<String>();
        for (ChannelInfo channel : list)
            result.add(channel.getName());
        return result;
    }

    @Test
    public void addDeviceAddsChannelsAndAlarmOutputsAndRemoveDeletesThem() {
        DeviceInfo device = addDevice("Recorder", 2);

        assertEquals(Arrays.asList("Channel 01", "Channel 02"), names(channels.getChannels(device.getId())));
        List<AlarmOutInfo> outputs = AlarmOutManager.getInstance().getChannels(device.getId());
        // Twenty outputs are created for a two-channel device, so their number does not follow the
        // channel count.
        assertEquals(20, outputs.size());
        assertEquals("Alarm out 01", outputs.get(0).getName());
        assertTrue(devices.isDeviceExist("127.0.0.1", "37777", 0));
        assertTrue(devices.isDeviceNameExist("Recorder", 0));
        // getDeviceByChannelId resolves the second channel back to the device that owns it.
        assertEquals(device.getId(), devices.getDeviceByChannelId(channels.getChannels(device.getId()).get(1).getId()).getId());

        // Removing the device must also remove its channels and alarm outputs.
        devices.removeDevice(device.getId());
        assertNull(devices.getDevice(device.getId()));
        assertTrue(channels.getChannels(device.getId()).isEmpty());
        assertTrue(AlarmOutManager.getInstance().getChannels(device.getId()).isEmpty());
    }

    @Test
    public void addDeviceGivesLastIdAndDevicesComeBackAsTheirKind() {
        // The one-argument addDevice stores only the device, and getLastId("devices") then gives
        // the id it was assigned.
        NvrDevice door = new NvrDevice();
        door.setType(1);
        devices.addDevice(door);
        int doorId = StreamManager.getInstance().getLastId("devices");
        AlarmBoxDevice box = new AlarmBoxDevice();
        box.setType(2);
        devices.addDevice(box);
        int boxId = StreamManager.getInstance().getLastId("devices");

        // getDevice returns the subclass that matches the stored type: 1 gives NvrDevice and 2
        // gives AlarmBoxDevice.
        assertTrue(devices.getDevice(doorId) instanceof NvrDevice);
        assertTrue(devices.getDevice(boxId) instanceof AlarmBoxDevice);
        assertEquals(1, devices.getDevices(1).size());
        // A table that has never had a row reports -1.
        assertEquals(-1, StreamManager.getInstance().getLastId("groups"));

        // After the release the type 2 device can still be read with its type, so the stored data
        // outlives the release.
        StreamManager.getInstance().release();
        assertEquals(2, devices.getDevices(2).get(0).getType());
    }

    @Test
    public void cloudDevicesAreReadOnly() {
        DeviceInfo cloud = new DeviceInfo();
        // An id of 1000001 makes this a cloud device. The locally added device gets an ordinary id
        // and is not read-only.
        cloud.setId(1000001);
        devices.addDevice(cloud, "Channel", "Alarm out");

        assertTrue(devices.isReadOnly(devices.getDevice(1000001)));
        assertFalse(devices.isReadOnly(addDevice("Local", 1)));
    }

    @Test
    public void resetChannelsKeepsIdsRenamesAddsAndRemoves() {
        DeviceInfo device = addDevice("Recorder", 2);
        List<ChannelInfo> before = channels.getChannels(device.getId());

        // Growing from two channels to three keeps the first two ids, renames them, adds a third
        // channel and updates the device's channel count to 3.
        channels.resetChannels(device.getId(), new String[]{"A", "B", "C"});
        List<ChannelInfo> grown = channels.getChannels(device.getId());
        assertEquals(Arrays.asList("A", "B", "C"), names(grown));
        assertEquals(before.get(0).getId(), grown.get(0).getId());
        assertEquals(before.get(1).getId(), grown.get(1).getId());
        assertEquals(3, devices.getDevice(device.getId()).getChannelCount());

        // Shrinking to one name keeps the first id and deletes the rest, so the third channel can
        // no longer be looked up.
        channels.resetChannels(device.getId(), new String[]{"X"});
        List<ChannelInfo> shrunk = channels.getChannels(device.getId());
        assertEquals(Arrays.asList("X"), names(shrunk));
        assertEquals(before.get(0).getId(), shrunk.get(0).getId());
        assertNull(channels.getChannel(grown.get(2).getId()));
    }

    @Test
    public void multiPlayZeroChannelIsAddedOnceAndRemovedAndNotLinked() {
        DeviceInfo device = addDevice("Recorder", 2);
        device.setMultiPlayEnabled(true);
        // Called twice to show that the zero channel is not added a second time.
        channels.refreshChannels(device, 2);
        channels.refreshChannels(device, 2);

        List<ChannelInfo> list = channels.getChannels(device.getId());
        // Two ordinary channels, plus one zero channel of type 0 at the end.
        assertEquals(3, list.size());
        ChannelInfo zero = list.get(2);
        assertEquals(0, zero.getType());
        // The zero channel links to the two ordinary channels, which report type -1.
        assertEquals(2, channels.getLinkedChannels(zero.getId()).size());
        assertEquals(-1, channels.getLinkedChannels(zero.getId()).get(0).getType());

        device.setMultiPlayEnabled(false);
        // With multi-play turned off, the refresh removes the zero channel again.
        channels.refreshChannels(device, 2);
        assertEquals(2, channels.getChannels(device.getId()).size());
    }

    @Test
    public void groupChannelMapIsSavedReloadedAndDropsDeletedChannels() {
        DeviceInfo device = addDevice("Recorder", 2);
        List<ChannelInfo> list = channels.getChannels(device.getId());
        ChannelGroup group = new ChannelGroup();
        group.setName("Hall");
        // Entries are put in reverse channel order to check that insertion order survives saving.
        group.getChannels().put(list.get(1).getId(), list.get(1).getName());
        group.getChannels().put(list.get(0).getId(), list.get(0).getName());
        GroupManager.getInstance().saveGroup(group);

        ChannelGroup loaded = GroupManager.getInstance().getGroup(group.getId());
        assertEquals("Hall", loaded.getName());
        // The reloaded map keeps the insertion order, second channel first, along with the stored
        // names.
        assertEquals(Arrays.asList(list.get(1).getId(), list.get(0).getId()), new ArrayList<Integer>(loaded.getChannels().keySet()));
        assertEquals("Channel 02", loaded.getChannels().get(list.get(1).getId()));

        // Resetting to one name deletes the second channel, and the group then resolves to a
        // single channel.
        channels.resetChannels(device.getId(), new String[]{"A"});
        assertEquals(1, GroupManager.getInstance().getChannels(GroupManager.getInstance().getGroups().get(0)).size());
        GroupManager.getInstance().deleteGroup(group.getId());
        assertTrue(GroupManager.getInstance().getGroups().isEmpty());
    }

    @Test
    public void alarmOutputsBecomeTheQueriedOnesKeepingNames() {
        DeviceInfo device = addDevice("Recorder", 1);
        List<AlarmOutInfo> queried = new ArrayList<AlarmOutInfo>();
        // Index 0 already exists among the default outputs; index 21 does not.
        for (int index : new int[]{0, 21}) {
            AlarmOutInfo info = new AlarmOutInfo();
            info.setIndex(index);
            info.setState(1);
            queried.add(info);
        }
        // The stored outputs become exactly the queried ones: two here, instead of the twenty
        // defaults.
        AlarmOutManager.getInstance().updateChannels(device.getId(), queried, "Output");

        List<AlarmOutInfo> stored = AlarmOutManager.getInstance().getChannels(device.getId());
        assertEquals(2, stored.size());
        // An existing output keeps its name. A new output is named from the given prefix and its
        // index plus one, so index 21 becomes "Output 22"; the queried state 1 is stored as well.
        assertEquals("Alarm out 01", stored.get(0).getName());
        assertEquals("Output 22", stored.get(1).getName());
        assertEquals(1, stored.get(1).getState());
    }
}
