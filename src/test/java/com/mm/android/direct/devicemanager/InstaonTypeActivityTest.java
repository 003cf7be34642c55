/*
 * Drives the cloud sign-in screen through Robolectric against a device list written by
 * StandInData. The tests check which devices sign-in adds to DeviceManager, what it stores in the
 * dss_config preferences, which toast each cloud result shows, and how the screen reacts to a back
 * broadcast. Each test fills the name and password fields and taps login. The screen's worker
 * thread is joined before the main looper is idled, because results reach the screen through the
 * main looper only after the worker ends.
 */
package com.mm.android.direct.devicemanager;

import static com.mm.android.direct.devicemanager.StandInData.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.mm.android.direct.pmobplus.R;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.StreamManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstaonTypeActivityTest {
    /**
     * Replaced in the first test by a second screen, since a successful sign-in finishes the first
     * one.
     */
    private InstaonTypeActivity activity;

    @Before
    public void setUp() {
        // The StreamManager singleton is released here and again in tearDown, so every test starts
        // and ends with it released whatever an earlier test left behind.
        StreamManager.getInstance().release();
        // Three devices and three accounts: alice owns Office NVR and Shop DVR, carol owns Home
        // Cam and bob owns none, one account for each case the tests cover.
        StandInData.use("{'devices':[" + device("Office NVR", "SN1", 37777, "a1", false, true) + ","
                + device("Shop DVR", "SN2", 37778, "a2", false, true) + ","
                + device("Home Cam", "SN3", 37779, "a3", false, true) + "],'accounts':["
                + "{'name':'alice','password':'pw','devices':[{'device':'Office NVR'},{'device':'Shop DVR'}]},"
                + "{'name':'carol','password':'pw3','devices':[{'device':'Home Cam'}]},"
                + "{'name':'bob','password':'pw2','devices':[]}]}");
        activity = Robolectric.buildActivity(InstaonTypeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StreamManager.getInstance().release();
    }

    private void login(String user, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        // Read by reflection from the screen's private field, which holds the thread started by
        // this click.
        Thread worker = ReflectionHelpers.getField(activity, "loginThread");
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInAddsTheAccountDevicesOnceAndKeepsTheAccount() throws Exception {
        // Shop DVR is stored beforehand under the same name and port as alice's second cloud
        // device, so sign-in must skip it: the list ends with two entries, the existing Shop DVR
        // first and only Office NVR appended.
        DeviceInfo own = new DeviceInfo();
        own.setDeviceName("Shop DVR");
        own.setAddress("127.0.0.1");
        own.setPort("37778");
        DeviceManager.getInstance().addDevice(own);

        login("alice", "pw");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<DeviceInfo> devices = DeviceManager.getInstance().getDevices(0);
        assertEquals(2, devices.size());
        assertEquals("Shop DVR", devices.get(0).getDeviceName());
        assertEquals("Office NVR", devices.get(1).getDeviceName());
        // Devices added from the cloud get ids from 1000001 upward; carol's Home Cam below gets
        // the next one, 1000002, so numbering carries on across sign-ins rather than restarting
        // per account.
        assertEquals(1000001, devices.get(1).getId());
        // A successful sign-in keeps the account name, the password and a signed-in flag in the
        // dss_config preferences.
        SharedPreferences prefs = activity.getSharedPreferences("dss_config", 0);
        assertEquals("alice", prefs.getString("ddnsName", ""));
        assertEquals("pw", prefs.getString("dss_password", ""));
        assertTrue(prefs.getBoolean("ddnsLogined", false));

        // a second account's devices get cloud ids of their own
        activity = Robolectric.buildActivity(InstaonTypeActivity.class).setup().get();
        login("carol", "pw3");
        devices = DeviceManager.getInstance().getDevices(0);
        assertEquals(3, devices.size());
        assertEquals("Home Cam", devices.get(2).getDeviceName());
        assertEquals(1000002, devices.get(2).getId());
    }

    @Test
    public void eachCloudResultHasItsMessage() throws Exception {
        // A wrong password shows the login-error toast and leaves the screen open; the flag is
        // read with default true, so a missing flag fails the check as well as a true one.
        login("alice", "wrong");
        assertEquals(activity.getString(R.string.common_msg_pwd_modify_login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("dss_config", 0).getBoolean("ddnsLogined", true));

        // An account with no devices still counts as signed in: the empty-list toast is shown, the
        // screen finishes with RESULT_OK and the name is stored.
        login("bob", "pw2");
        assertEquals(activity.getString(R.string.ddns_empty_dev), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("bob", activity.getSharedPreferences("dss_config", 0).getString("ddnsName", ""));
    }

    @Test
    public void aBackBroadcastDuringSignInClosesTheScreen() throws Exception {
        // Single-element array so the lambda handler can record an uncaught exception from the
        // worker for this thread to check.
        Throwable[] crash = new Throwable[1];
        Thread worker;
        ((EditText) activity.findViewById(R.id.user_name)).setText("alice");
        ((EditText) activity.findViewById(R.id.password)).setText("pw");
        // the worker waits for the database until the broadcast is handled
        synchronized (StreamManager.getInstance()) {
            activity.findViewById(R.id.login).performClick();
            worker = ReflectionHelpers.getField(activity, "loginThread");
            worker.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
            activity.sendBroadcast(new Intent("back"));
            // The broadcast is delivered and handled before the monitor is released, so the worker
            // resumes only after the screen has started finishing; the join then requires it to
            // end without throwing.
            shadowOf(Looper.getMainLooper()).idle();
        }
        worker.join();
        assertNull(crash[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerAndForgotPasswordOpenTheirPages() {
        activity.findViewById(R.id.register).performClick();
        // Each link opens a page by URI; only the end of the data string is checked.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("register_link"));
        activity.findViewById(R.id.forgot_pwd).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("register_forget"));
    }
}
