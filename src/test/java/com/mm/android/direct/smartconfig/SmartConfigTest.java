/*
 * Runs the smart config pairing flow end to end. The form in DeviceDetailActivity for device type
 * 5 starts SmartConfigActivity for a result. That activity shows the Wi-Fi name, takes a Wi-Fi
 * password, and moves through its step fragments until Step3Fragment has saved the device.
 * StandInData.use sets the device list that discovery and login see, and the found flag given to
 * device() decides whether pairing succeeds. setUp fakes a connected Wi-Fi network named HomeNet
 * and grants location permission, and StreamManager is released around each test so stored devices
 * do not carry over.
 */
package com.mm.android.direct.smartconfig;

import static com.mm.android.direct.devicemanager.StandInData.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.company.NetSDK.DeviceSimulator;
import com.mm.android.direct.devicemanager.DeviceDetailActivity;
import com.mm.android.direct.devicemanager.StandInData;
import com.mm.android.direct.pmobplus.R;
import com.mm.data.AlarmOutManager;
import com.mm.data.ChannelManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SmartConfigTest {
    /**
     * Kept so tests can pause, resume and destroy the activity after startFlow().
     */
    private ActivityController<SmartConfigActivity> controller;
    private SmartConfigActivity activity;

    @Before
    public void setUp() {
        StreamManager.getInstance().release();
        Context app = RuntimeEnvironment.getApplication();
        // Registers a connected TYPE_WIFI network; aPhoneWithoutWifiIsToldSo replaces it with null
        // to test the refusal path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is set with surrounding quotes, the form in which WifiInfo reports it, and the
        // screen must show HomeNet without them.
        shadowOf(wifi).setSSID("\"HomeNet\"");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // Reading the Wi-Fi name requires location permission on recent Android versions, so it is
        // granted before the flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        StreamManager.getInstance().release();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void data(boolean found) {
        // One device, Cam, with serial SC0001, port 37777 and password pw1, matching the form
        // filled below; found controls whether pairing finds it.
        StandInData.use("{'devices':[" + device("Cam", "SC0001", 37777, "pw1", found, true) + "]}");
    }

    /** A smart config device in DeviceDetailActivity's form, its "next" pressed. */
    private static DeviceDetailActivity fillSmartConfigForm() {
        Intent add = new Intent().putExtra("type", "add").putExtra("deviceType", 5);
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, add).setup().get();
        ((EditText) detail.findViewById(R.id.device_edit_name)).setText("Cam");
        ((EditText) detail.findViewById(R.id.device_edit_sn)).setText("SC0001");
        ((EditText) detail.findViewById(R.id.device_edit_port)).setText("37777");
        ((EditText) detail.findViewById(R.id.device_edit_user_name)).setText("admin");
        ((EditText) detail.findViewById(R.id.device_edit_password)).setText("pw1");
        detail.findViewById(R.id.next_btn).performClick();
        return detail;
    }

    /** Starts the flow as DeviceDetailActivity's "next" does and goes through step 1. */
    private void startFlow() {
        DeviceDetailActivity detail = fillSmartConfigForm();
        // The form must start SmartConfigActivity for a result, and its intent is reused so the
        // flow gets the same extras.
        IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SmartConfigActivity.class.getName(), next.intent.getComponent().getClassName());

        controller = Robolectric.buildActivity(SmartConfigActivity.class, next.intent).setup();
        activity = controller.get();
        assertEquals("HomeNet", ((TextView) activity.findViewById(R.id.ssid)).getText().toString());
        ((EditText) activity.findViewById(R.id.wifi_pwd)).setText("wifi-pass");
        activity.findViewById(R.id.next).performClick();
        // Runs the work posted by the next button so the step change has happened before the
        // caller checks it.
        idle();
    }

    @Test
    public void findsTheDeviceSavesItAndReturnsItsChannels() throws Exception {
        data(true);
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Volume is set to a known value before the flow so the restore can be checked afterwards.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        startFlow();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_comment) instanceof Step3Fragment);
        // step 2 raised the volume for the pairing sound; leaving it gives the old one back
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(DeviceManager.getInstance().isDeviceExist("SC0001", "37777", 0));
        DeviceInfo device = DeviceManager.getInstance().getDevices(0).get(0);
        // The saved device must have one video channel and twenty alarm-out channels.
        assertEquals(1, ChannelManager.getInstance().getChannels(device.getId()).size());
        assertEquals(20, AlarmOutManager.getInstance().getChannels(device.getId()).size());

        activity.findViewById(R.id.start_preview).performClick();
        // The preview start finishes asynchronously; the loop polls every 10 ms for up to about 3
        // seconds, running main looper tasks, until the activity is finishing.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Ends with code 101 and the new device's channel id first in "gIds".
        assertEquals(101, shadowOf(activity).getResultCode());
        ArrayList<Integer> ids = shadowOf(activity).getResultIntent().getIntegerArrayListExtra("gIds");
        assertEquals(ChannelManager.getInstance().getChannels(device.getId()).get(0).getId(), (int) ids.get(0));
    }

    @Test
    public void timesOutThenRetriesAndCancelFollowsTheRules() {
        data(false);
        startFlow();
        // Back is consumed during pairing: onKeyDown returns true and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // one tick a second, counted in the image's tag: the 60th gives up
        activity.findViewById(R.id.loading_image).setTag(58);
        // After two seconds of ticks the error layout is still hidden; the tick in the third
        // second shows it and hides the config layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.config_layout).getVisibility());
        // the stopped pairing sound stays stopped over a pause
        final int[] players = {0};
        // Counts MediaPlayer creations; zero after the pause and resume means the pairing sound
        // was not started again.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        controller.pause().resume();
        assertEquals(0, players[0]);

        // The device can now be found, so retry goes straight through to Step3Fragment.
        data(true);
        activity.findViewById(R.id.retry).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_comment) instanceof Step3Fragment);
        int id = DeviceManager.getInstance().getDevices(0).get(0).getId();
        // The title's back button on step 3 returns RESULT_OK with the saved device's id under
        // "deviceId"; -1 as the default would fail the check.
        activity.findViewById(R.id.title_left_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra("deviceId", -1));
    }

    @Test
    public void aPhoneWithoutWifiIsToldSo() {
        // With no Wi-Fi network info, both entry points refuse. The form's next button shows a
        // toast and starts nothing. SmartConfigActivity started directly shows an empty SSID and
        // gives the same toast on next.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        DeviceDetailActivity detail = fillSmartConfigForm();
        assertEquals(detail.getString(R.string.smartconfig_msg_no_wifi), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        ShadowToast.reset();
        activity = Robolectric.buildActivity(SmartConfigActivity.class, new Intent()).setup().get();
        assertEquals("", ((TextView) activity.findViewById(R.id.ssid)).getText().toString());
        activity.findViewById(R.id.next).performClick();
        assertEquals(activity.getString(R.string.smartconfig_msg_no_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginEndingAfterTheUserLeftDoesNotCrash() throws Exception {
        data(true);
        startFlow();
        // Empties the device list so the login started below fails.
        StandInData.use("{'devices':[]}");
        final Throwable[] crash = {null};
        // Records an exception thrown on any thread, since the login runs off the test thread and
        // a crash there would not fail the test by itself.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // A snapshot of the live threads, so the loop below waits only for threads started after
        // it.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // the login (which fails) waits for the stand-in until the user has left
        synchronized (DeviceSimulator.class) {
            activity.findViewById(R.id.start_preview).performClick();
            controller.pause().stop().destroy();
        }
        // Joins each new thread for up to 5 seconds, so a crash in the login's late reply is
        // recorded before the check.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(5000);
            }
        }
        // Resets the global handler so it does not swallow errors in later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }
}
