/*
 * Tests the add-device entry screens under Robolectric: DeviceTypeActivity with its direct
 * entries, selectable tiles, QR scan and result forwarding, and WifiTypeActivity and
 * WiredTypeActivity with their lists of ways. Each test starts a screen, clicks views, then checks
 * the intent it starts, the device type it passes to DeviceDetailActivity, or the result it
 * returns to its caller. setUp releases StreamManager and clears ActivityUtils' last click time;
 * tearDown releases StreamManager again and restores the OEMConfig flag a test may change.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.deviceinit.SelectDevTypeActivity;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.ActivityUtils;
import com.mm.android.direct.widget.ConfirmDialog;
import com.mm.buss.scan.DeviceScanManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.StreamManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceTypeActivityTest {
    private Activity activity;

    @Before
    public void setUp() {
        StreamManager.getInstance().release();
        // The last click time is a static field that lives on between tests, so it is cleared to
        // keep a test's first click from being ignored as too quick after the previous test's
        // click.
        ReflectionHelpers.setStaticField(ActivityUtils.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        StreamManager.getInstance().release();
        // OEMConfig is one shared instance, so the hideVendorDdns value set by a test has to be
        // put back here.
        ReflectionHelpers.setField(OEMConfig.instance(), "hideVendorDdns", "false");
    }

    private void start(Class<? extends Activity> type) {
        activity = Robolectric.buildActivity(type).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks "next" a second after the last click (a quicker one is ignored). */
    private void next() {
        // Moves the main looper's clock on by one second, so the click on next is not ignored as
        // following the previous click too quickly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.next);
    }

    private void assertOpensDetail(int deviceType) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("add", intent.getStringExtra("type"));
        assertEquals(deviceType, intent.getIntExtra("deviceType", -1));
    }

    @Test
    public void showsTipsAndAccountAndOpensEachEntryWithItsType() {
        // A stored account name makes the screen show it in device_import_DDNSName.
        RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", 0).edit().putString("ddnsName", "alice").commit();
        // With hideVendorDdns set, the device_type_dahua_ddns entry is hidden.
        ReflectionHelpers.setField(OEMConfig.instance(), "hideVendorDdns", "true");
        start(DeviceTypeActivity.class);
        // A tips ConfirmDialog is already showing when the screen opens.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView account = (TextView) activity.findViewById(R.id.device_import_DDNSName);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals("alice", account.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.device_type_dahua_ddns).getVisibility());

        // Pairs of entry view and the device type it must pass on; type 4 has no entry here. The
        // hidden dahua entry is clicked too, since performClick runs a view's listener even while
        // it is GONE.
        int[][] entries = {{R.id.device_type_p2p, 0}, {R.id.device_type_quick_ddns, 1},
                {R.id.device_type_dahua_ddns, 2}, {R.id.device_type_ip, 3}, {R.id.device_type_smart_config, 5}};
        for (int[] entry : entries) {
            click(entry[0]);
            assertOpensDetail(entry[1]);
        }
    }

    @Test
    public void tilesSelectOneAtATimeAndNextOpensTheChosenWay() {
        start(DeviceTypeActivity.class);
        View wifi = activity.findViewById(R.id.wifi_add);
        View wired = activity.findViewById(R.id.wired_add);
        wifi.performClick();
        // Selecting a second tile clears the first one, and clicking a selected tile clears it
        // again. With nothing selected, next starts nothing.
        wired.performClick();
        assertFalse(wifi.isSelected());
        assertTrue(wired.isSelected());
        wired.performClick();
        assertFalse(wired.isSelected());
        next();
        assertNull(shadowOf(activity).getNextStartedActivity());

        Object[][] tiles = {{R.id.wifi_add, WifiTypeActivity.class}, {R.id.wired_add, WiredTypeActivity.class},
                {R.id.init_device, SelectDevTypeActivity.class}, {R.id.cloud_add, InstaonTypeActivity.class}};
        for (Object[] tile : tiles) {
            click((Integer) tile[0]);
            next();
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // After next opens the chosen screen, the tile is no longer selected, so the next pass
            // starts from a clean state.
            assertFalse(activity.findViewById((Integer) tile[0]).isSelected());
        }
    }

    @Test
    public void forwardsResultsOfTheScreensItOpens() {
        start(DeviceTypeActivity.class);
        click(R.id.wifi_device);
        IntentForResult wifi = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(4, 5));
        // Result code 101 with a gIds list from the wifi screen makes this activity finish and
        // pass both the code and the ids on to its own caller.
        shadowOf(activity).receiveResult(wifi.intent, 101, new Intent().putIntegerArrayListExtra("gIds", ids));
        assertTrue(activity.isFinishing());
        assertEquals(101, shadowOf(activity).getResultCode());
        assertEquals(ids, shadowOf(activity).getResultIntent().getIntegerArrayListExtra("gIds"));

        start(DeviceTypeActivity.class);
        click(R.id.cloud_add);
        next();
        IntentForResult cloud = shadowOf(activity).getNextStartedActivityForResult();
        // A RESULT_OK back from the cloud screen is passed on as RESULT_OK and shows a
        // login-success toast.
        shadowOf(activity).receiveResult(cloud.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.common_login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedExportAddsItsDevices() {
        // Camera permission is granted so that the scan button opens the scanner instead of asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName("Garage");
        device.setAddress("127.0.0.9");
        device.setPort("37777");
        device.setDeviceType(3);
        // Builds a real export of one device, so the scan result fed back below can be read as an
        // import.
        String export = DeviceScanManager.getInstance().exportDevices(Collections.singletonList(device));
        start(DeviceTypeActivity.class);
        click(R.id.title_right_image);
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is opened for a result with request code 121.
        assertEquals(121, scan.requestCode);

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", export));
        Intent result = shadowOf(activity).getResultIntent();
        // The result tells the caller a scan import happened and how many devices it added (1),
        // and the device is now stored under the name Garage.
        assertTrue(result.getBooleanExtra("DeviceScan", false));
        assertEquals(1, result.getIntExtra("DeviceScanNum", 0));
        assertTrue(DeviceManager.getInstance().isDeviceNameExist("Garage", 0));
    }

    @Test
    public void eachWayOpensDeviceDetailWithItsTypeAndPassesTheResultBack() {
        // The device types each screen's list must pass on, in row order: wifi gives 5 then 0,
        // wired gives 0, 3, 1 and 2.
        Object[][] screens = {{WifiTypeActivity.class, new int[]{5, 0}}, {WiredTypeActivity.class, new int[]{0, 3, 1, 2}}};
        for (Object[] screen : screens) {
            start((Class<? extends Activity>) screen[0]);
            int[] types = (int[]) screen[1];
            ListView list = (ListView) activity.findViewById(R.id.add_way_list);
            assertEquals(types.length, list.getCount());
            for (int i = 0; i < types.length; i++) {
                shadowOf(list).performItemClick(i);
                assertOpensDetail(types[i]);
            }
            ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(7));
            // A result from DeviceDetailActivity with code 101 and gIds finishes this screen and
            // is forwarded unchanged.
            shadowOf(activity).receiveResult(new Intent(activity, DeviceDetailActivity.class), 101,
                    new Intent().putIntegerArrayListExtra("gIds", ids));
            assertTrue(activity.isFinishing());
            assertEquals(101, shadowOf(activity).getResultCode());
            assertEquals(ids, shadowOf(activity).getResultIntent().getIntegerArrayListExtra("gIds"));
        }
    }
}
