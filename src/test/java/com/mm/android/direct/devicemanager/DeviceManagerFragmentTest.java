/*
 * Drives DeviceManagerFragment inside a bare FragmentActivity under Robolectric and checks what
 * its local and cloud device lists show and what each row's menu starts. Most tests register
 * devices with add, build the screen with start, open a row's menu with tap and then inspect the
 * started intent, a toast or a dialog; some also build the started activity from that intent to
 * check what it draws. Work the fragment does in the background is awaited with waitFor, which
 * keeps idling the main looper so posted results arrive. setUp loads JSON data for two devices and
 * one account, and setUp and tearDown both release StreamManager.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.buss.login.DeviceLoginHelper;
import com.mm.data.AlarmOutInfo;
import com.mm.data.AlarmOutManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.StreamManager;
import com.mm.util.DeviceCodec;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {
    /**
     * Holds the activity built by the latest start and stays null until then, so tearDown only
     * works if every test calls start at least once.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private View root;

    @Before
    public void setUp() {
        // Released before the test and again in tearDown, so each test builds its devices on
        // freshly released StreamManager state.
        StreamManager.getInstance().release();
        // Two devices and one account that the tests rely on. The NVR on port 37777 has two
        // channels, one disk of 1000 MB with 400 MB free in state 1, and alarm outputs with states
        // [0,1] and trigger modes [0,2]. The DVR on port 37778 has one channel and one alarm
        // output in state 1, with no disks and no trigger modes. Account alice with password pw
        // lists both devices.
        StandInData.use("{'devices':["
                + "{'name':'NVR','address':'127.0.0.1','port':37777,'password':'pw','channels':[{'name':'Gate'},{'name':'Yard'}],"
                + "'disks':[{'number':1,'totalMB':1000,'freeMB':400,'state':1}],'alarmOutputs':{'states':[0,1],'triggerModes':[0,2]}},"
                + "{'name':'DVR','address':'127.0.0.1','port':37778,'password':'pw','channels':[{'name':'Shop'}],'alarmOutputs':{'states':[1]}}],"
                + "'accounts':[{'name':'alice','password':'pw','devices':[{'device':'NVR'},{'device':'DVR'}]}]}");
    }

    @After
    public void tearDown() {
        // Fails with a NullPointerException if the test never called start.
        controller.pause().stop().destroy();
        StreamManager.getInstance().release();
    }

    private static DeviceInfo add(String name, int port, int id) {
        DeviceInfo device = new DeviceInfo();
        device.setId(id);
        device.setDeviceName(name);
        device.setAddress("127.0.0.1");
        device.setPort(String.valueOf(port));
        device.setUserName("admin");
        device.setPassword("pw");
        device.setDeviceType(3);
        device.setChannelCount(2);
        DeviceManager.getInstance().addDevice(device, "Channel", "Output");
        return device;
    }

    /**
     * Destroys any earlier activity first, so a second start in one test, as in the guide test,
     * does not leave an old fragment alive. commitNow makes the fragment's views exist at once, so
     * the lookup of device_listview can follow immediately. The root view is kept so that both
     * lists and the title bar can be found through it.
     */
    private void start() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceManagerFragment()).commitNow();
        root = activity.findViewById(R.id.device_listview).getRootView();
        // Runs work the fragment posted while it was created, such as filling its lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list(int id) {
        return (ListView) root.findViewById(id);
    }

    /** Taps a row (which opens its menu) and returns the row as the list now draws it. */
    private View tap(int listId, int position) {
        ListView listView = list(listId);
        listView.performItemClick(null, position, position);
        // Builds a fresh row from the adapter rather than reading the on-screen child, so the
        // caller sees the menu state the click just set even before the list lays itself out
        // again.
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Polls up to 300 times at 10 ms intervals, about 3 seconds in all, idling the main looper
     * after each sleep so results posted from background threads get delivered. The final assert
     * fails the test if the condition never became true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private Intent waitForStarted() throws Exception {
        // Pops the started intent once it appears, so a later call only sees activities started
        // after this one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsLocalAndCloudDevicesApart() {
        add("NVR", 37777, 0);
        add("DVR", 37778, 1000002);
        start();
        assertEquals(1, list(R.id.device_listview).getCount());
        assertEquals("NVR", ((DeviceInfo) list(R.id.device_listview).getItemAtPosition(0)).getDeviceName());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_cloud).getVisibility());
        assertEquals(1, list(R.id.device_cloud_listview).getCount());
        assertEquals("DVR", ((DeviceInfo) list(R.id.device_cloud_listview).getItemAtPosition(0)).getDeviceName());
    }

    @Test
    public void tapOpensTheMenuAndRenameOpensDeviceDetail() {
        DeviceInfo nvr = add("NVR", 37777, 0);
        start();
        ListView listView = list(R.id.device_listview);
        // Rows start with their menu hidden until tapped.
        assertEquals(View.GONE, listView.getAdapter().getView(0, null, listView).findViewById(R.id.device_menu).getVisibility());
        View row = tap(R.id.device_listview, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.device_menu).getVisibility());
        assertEquals("NVR", ((TextView) row.findViewById(R.id.device_item_desc)).getText().toString());

        row.findViewById(R.id.devicemanager_rename).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("edit", intent.getStringExtra("type"));
        assertEquals(nvr.getId(), intent.getIntExtra("id", -1));
    }

    /** The menu of the list's first row as the list draws it. */
    private int shownMenu(int listId) {
        // Idles first so that the list lays itself out again. Unlike tap, this reads the on-screen
        // child, which shows whether the other list's tap really closed this menu.
        shadowOf(Looper.getMainLooper()).idle();
        return list(listId).getChildAt(0).findViewById(R.id.device_menu).getVisibility();
    }

    @Test
    public void aTapInOneListClosesTheMenuOpenInTheOther() {
        add("NVR", 37777, 0);
        add("DVR", 37778, 1000002);
        start();
        tap(R.id.device_listview, 0);
        assertEquals(View.VISIBLE, shownMenu(R.id.device_listview));
        // Opening a menu in the cloud list must close the one open in the local list, and the
        // reverse; at most one menu is open across both lists.
        tap(R.id.device_cloud_listview, 0);
        assertEquals(View.GONE, shownMenu(R.id.device_listview));
        tap(R.id.device_listview, 0);
        assertEquals(View.GONE, shownMenu(R.id.device_cloud_listview));
    }

    @Test
    public void remoteConfigurationOpensForALocalDeviceOnly() {
        DeviceInfo nvr = add("NVR", 37777, 0);
        add("DVR", 37778, 1000002);
        start();
        tap(R.id.device_cloud_listview, 0).findViewById(R.id.devicemanager_remote).performClick();
        // A cloud row refuses remote configuration with a no-permission toast and starts nothing.
        assertEquals(activity.getString(R.string.common_msg_no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(R.id.device_listview, 0).findViewById(R.id.devicemanager_remote).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeleConfigListActivity.class.getName(), intent.getComponent().getClassName());
        // The config screen titles itself with the device name and lists two channels, because add
        // gave the device two channels named with the Channel prefix.
        TeleConfigListActivity config = Robolectric.buildActivity(TeleConfigListActivity.class, intent).setup().get();
        assertEquals("NVR", ((TextView) config.findViewById(R.id.title_center)).getText().toString());
        ListView channels = (ListView) config.findViewById(R.id.devmgr_list);
        assertEquals(2, channels.getCount());
        assertEquals("Channel 01", channels.getItemAtPosition(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void alarmOutputsShowTriggerModesOrFallBackToStates() throws Exception {
        add("NVR", 37777, 0);
        add("DVR", 37778, 0);
        start();
        tap(R.id.device_listview, 0).findViewById(R.id.devicemanager_alarm).performClick();
        // The alarm outputs are fetched off the main thread, so the intent appears only after
        // waitFor.
        Intent intent = waitForStarted();
        assertEquals(AlarmOutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("alarmmode", intent.getStringExtra("alarmstate"));
        List<AlarmOutInfo> outputs = (List<AlarmOutInfo>) intent.getSerializableExtra("alarmout_channel");
        assertEquals(2, outputs.size());
        assertEquals(2, outputs.get(1).getState());

        // the DVR has no trigger modes: its on/off states are shown instead
        tap(R.id.device_listview, 1).findViewById(R.id.devicemanager_alarm).performClick();
        intent = waitForStarted();
        assertEquals("alarmstate", intent.getStringExtra("alarmstate"));
        outputs = (List<AlarmOutInfo>) intent.getSerializableExtra("alarmout_channel");
        assertEquals(1, outputs.size());
        assertEquals(1, outputs.get(0).getState());
    }

    @Test
    public void alarmOutActivitySwitchesAnOutputOnTheDevice() throws Exception {
        DeviceInfo dvr = add("DVR", 37778, 0);
        start();
        tap(R.id.device_listview, 0).findViewById(R.id.devicemanager_alarm).performClick();
        Intent intent = waitForStarted();
        AlarmOutActivity alarmOut = Robolectric.buildActivity(AlarmOutActivity.class, intent).setup().get();
        ListView outputs = (ListView) alarmOut.findViewById(R.id.devmgr_list);
        assertEquals("Output 01  On", outputs.getItemAtPosition(0));
        outputs.performItemClick(null, 0, 0);
        // The switch runs in the background, so the row text is polled until it reads Off.
        waitFor(() -> "Output 01  Off".equals(outputs.getItemAtPosition(0)));
        assertEquals(alarmOut.getString(R.string.devmgr_alarm_out_set_ok), ShadowToast.getTextOfLatestToast());
        long handle = DeviceLoginHelper.getInstance().loginDevice(dvr).handle;
        assertEquals(0, INetSDK.QueryAlarmOutState(handle, 1000)[0].state);
    }

    @Test
    public void diskStateOpensForADeviceWithDisksElseSaysNoDisk() throws Exception {
        add("NVR", 37777, 0);
        add("DVR", 37778, 0);
        start();
        tap(R.id.device_listview, 0).findViewById(R.id.devicemanager_disk).performClick();
        Intent intent = waitForStarted();
        assertEquals(DiskStateActivity.class.getName(), intent.getComponent().getClassName());
        // The one disk in the NVR's data gives dwDiskNum 1, and DiskStateActivity shows it as 1000
        // MB total, 400 MB free, in the active state.
        assertEquals(1, ((SDK_HARDDISK_STATE) intent.getSerializableExtra("disk_info")).dwDiskNum);
        DiskStateActivity disks = Robolectric.buildActivity(DiskStateActivity.class, intent).setup().get();
        assertEquals("Disk 1: 1000 MB, free 400 MB, active", ((ListView) disks.findViewById(R.id.devmgr_list)).getItemAtPosition(0));

        // The DVR has no disks, so the fragment shows a no-disk toast instead of starting an
        // activity.
        tap(R.id.device_listview, 1).findViewById(R.id.devicemanager_disk).performClick();
        String noDisk = activity.getString(R.string.hdd_report_no_disk);
        waitFor(() -> noDisk.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesTheDeviceAndItsPushMessages() throws Exception {
        DeviceInfo nvr = add("NVR", 37777, 0);
        DeviceInfo dvr = add("DVR", 37778, 0);
        // Only the NVR gets a row in pushs, which sends its deletion down the push-unregistering
        // path while the DVR is removed directly.
        StreamManager.getInstance().getDatabase().execSQL("INSERT INTO pushs (deviceId, pushtype) VALUES (?, 1)", new Object[]{nvr.getId()});
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Stores one push message per device, under keys 0 and 5, with first 0 and last 1.
        // Deleting a device must drop only the entry that belongs to it.
        context.getSharedPreferences("pushMessage", 0).edit().putInt("first", 0).putInt("last", 1)
                .putString("0", nvr.getId() + "::0::1::VideoMotion::t::NVR::Gate::0::1")
                .putString("5", dvr.getId() + "::0::1::VideoMotion::t::DVR::Shop::5::1").commit();
        start();

        // without push records: removed at once
        tap(R.id.device_listview, 1).findViewById(R.id.devicemanager_delete).performClick();
        // Deletion happens only after the confirm dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertNull(DeviceManager.getInstance().getDevice(dvr.getId()));
        assertEquals(1, list(R.id.device_listview).getCount());
        // The DVR's message is gone while the NVR's is still there.
        assertNull(context.getSharedPreferences("pushMessage", 0).getString("5", null));
        assertNotNull(context.getSharedPreferences("pushMessage", 0).getString("0", null));

        // with push records: logs in and unregisters the push first
        tap(R.id.device_listview, 0).findViewById(R.id.devicemanager_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        // The NVR's removal waits on a login and push unregistration, so it is polled rather than
        // checked at once.
        waitFor(() -> DeviceManager.getInstance().getDevice(nvr.getId()) == null);
        assertEquals(0, list(R.id.device_listview).getCount());
        assertNull(context.getSharedPreferences("pushMessage", 0).getString("0", null));

        // a device added in their place has only its own alarm outputs
        DeviceInfo camera = add("Camera", 37779, 0);
        // The id the NVR freed is handed to the next device, which must not inherit the NVR's
        // alarm outputs.
        assertEquals(nvr.getId(), camera.getId());
        assertEquals(20, AlarmOutManager.getInstance().getChannels(camera.getId()).size());
    }

    @Test
    public void exportsTheSelectedDevicesAsAQrCode() throws Exception {
        add("NVR", 37777, 0);
        add("DVR", 37778, 0);
        start();
        root.findViewById(R.id.login).performClick();
        root.findViewById(R.id.title_rightex_image).performClick();
        root.findViewById(R.id.login).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), intent.getComponent().getClassName());
        String text = intent.getStringExtra("encodeResult");
        JSONArray exported = new JSONArray(new String(DeviceCodec.decompressBytes(Base64.decode(text, Base64.DEFAULT)), "UTF-8"));
        assertEquals(2, exported.length());
        assertEquals("DVR", exported.getJSONObject(1).getString("deviceName"));

        QRCodeActivity qrCode = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        ImageView image = (ImageView) qrCode.findViewById(R.id.qrcode_image);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void exportRefusesMoreThanTenDevices() {
        // Eleven devices, one more than the ten an export allows, so the same clicks end in the
        // dev_ouput_max toast and no QR screen.
        for (int i = 0; i < 11; i++) {
            add("Camera " + i, 40000 + i, 0);
        }
        start();
        root.findViewById(R.id.login).performClick();
        root.findViewById(R.id.title_rightex_image).performClick();
        root.findViewById(R.id.login).performClick();
        assertEquals(activity.getString(R.string.dev_ouput_max), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refreshAddsTheAccountDevicesOnceAsCloudDevices() throws Exception {
        add("DVR", 37778, 0);
        // With an account name and password stored in dss_config, the fragment shows alice as the
        // account and offers a refresh.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", 0).edit()
                .putString("ddnsName", "alice").putString("dss_password", "pw").commit();
        start();
        assertEquals("alice", ((TextView) root.findViewById(R.id.account_text)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.ll_cloud).getVisibility());
        root.findViewById(R.id.refrash).performClick();
        String refreshed = activity.getString(R.string.ddns_dev_refresh);
        waitFor(() -> refreshed.equals(ShadowToast.getTextOfLatestToast()));
        // The account lists the NVR and the DVR, but the DVR already exists locally, so refreshing
        // leaves two devices in all rather than three. The local DVR stays in the local list and
        // only the NVR appears as a read-only cloud device.
        assertEquals(2, DeviceManager.getInstance().getDevices(0).size());
        assertEquals(1, list(R.id.device_listview).getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_cloud).getVisibility());
        DeviceInfo nvr = (DeviceInfo) list(R.id.device_cloud_listview).getItemAtPosition(0);
        assertTrue(DeviceManager.getInstance().isReadOnly(nvr));

        // the listed device has no stream types: the form shows a new device's
        tap(R.id.device_cloud_listview, 0).findViewById(R.id.devicemanager_rename).performClick();
        Activity form = Robolectric.buildActivity(DeviceDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(form.getString(R.string.dev_stream_extra), ((TextView) form.findViewById(R.id.play_back_text)).getText().toString());

        tap(R.id.device_cloud_listview, 0).findViewById(R.id.devicemanager_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        // Deleting the only cloud device hides the cloud section again.
        assertEquals(View.GONE, root.findViewById(R.id.ll_cloud).getVisibility());
        assertEquals(0, list(R.id.device_cloud_listview).getCount());
    }

    @Test
    public void firstRunGuideShowsUntilTapped() {
        start();
        View guide = root.findViewById(R.id.guide_devicemanager);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        start();
        assertEquals(View.GONE, root.findViewById(R.id.guide_devicemanager).getVisibility());
        assertFalse(activity.getSharedPreferences("preview_guide", 0).getBoolean("first_devicemanager", true));
    }
}
