package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.android.direct.utils.ErrorMessages;
import com.mm.android.direct.widget.ConfirmDialog;
import com.mm.data.ChannelInfo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {
    // An NVR reached by IP (its third channel is a door station) and a camera reached by serial number
    static final String DATA = "{'devices':[{'name':'NVR','address':'127.0.0.1','serial':'NVRSN01','port':37777,"
            + "'user':'admin','password':'pass1','channels':[{'name':'Gate','type':'IPC'},{'name':'Yard','type':'IPC'},"
            + "{'name':'Bell','type':'VTO'}],'sdCard':{'totalMB':2048,'freeMB':512}},"
            + "{'name':'Cam','address':'CAMSN01','serial':'CAMSN01','port':37777,'user':'admin','password':'pass2',"
            + "'channels':[{'name':'Hall','type':'IPC'}]}]}";

    @Before
    public void setUp() {
        // Every test starts from the two devices in DATA unless it loads its own.
        StandInData.use(DATA);
        // Door-station support is set with the string "true", which the check_vto controls used
        // below depend on.
        OEMConfig.instance().setEnableVTO("true");
    }

    @After
    public void tearDown() {
        OEMConfig.instance().setEnableVTO("false");
    }

    /**
     * Tries up to 500 times at 10 ms intervals, about five seconds, so a stuck worker fails the
     * test rather than hanging it. The InterruptedException is rethrown unchecked because this
     * helper declares no checked exceptions.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs anything posted after the final check, and the assertion then fails
        // the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private Activity open(Intent intent) {
        // Sets the component on the caller's intent, so that intent is changed in place.
        return Robolectric.buildActivity(DeviceDetailActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)).setup().get();
    }

    private Activity add(int deviceType) {
        // The "type" extra selects add or edit mode, and deviceType selects which form is shown.
        return open(new Intent().putExtra("type", "add").putExtra("deviceType", deviceType));
    }

    private static EditText edit(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * The address is written into both the address and serial fields, so one helper serves device
     * types reached by IP and those reached by serial number.
     */
    private static void fill(Activity activity, String name, String address, String port, String user, String password) {
        edit(activity, R.id.device_edit_name).setText(name);
        edit(activity, R.id.device_edit_address).setText(address);
        edit(activity, R.id.device_edit_sn).setText(address);
        edit(activity, R.id.device_edit_port).setText(port);
        edit(activity, R.id.device_edit_user_name).setText(user);
        edit(activity, R.id.device_edit_password).setText(password);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DeviceInfo stored(String name) {
        // Searches only devices stored with type 0 and returns the first one whose name matches,
        // or null if none does.
        for (DeviceInfo device : DeviceManager.getInstance().getDevices(0)) {
            if (device.getDeviceName().equals(name)) {
                return device;
            }
        }
        return null;
    }

    private static boolean confirmShowing() {
        // True only while the latest dialog is a ConfirmDialog that is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ConfirmDialog && dialog.isShowing();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog has already closed, and only then reads its message
        // view.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString();
    }

    @Test
    public void savesANewDeviceOfEachTypeAndStartsSmartConfigForType5() {
        // Device types 0 to 4 each save straight from the title button, finishing with RESULT_OK.
        for (int type = 0; type <= 4; type++) {
            Activity activity = add(type);
            fill(activity, "Dev" + type, "addr" + type, "37777", "admin", "pw");
            activity.findViewById(R.id.title_right_image).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            DeviceInfo device = stored("Dev" + type);
            assertEquals(type, device.getDeviceType());
            // The address is stored in upper case, for example "addr2" becomes "ADDR2".
            assertEquals("ADDR" + type, device.getAddress());
            // Each newly saved device gets exactly one channel row.
            assertEquals(1, ChannelManager.getInstance().getChannels(device.getId()).size());
        }

        // Type 5 shows a next button instead of saving. Only with Wi-Fi connected and location
        // permission granted does it start SmartConfigActivity, passing the serial in upper case
        // and the name as typed.
        Activity activity = add(5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_btn).getVisibility());
        fill(activity, "Wifi", "wifisn", "37777", "admin", "pw");
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.next_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmartConfigActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("WIFISN", started.getStringExtra("devSN"));
        assertEquals("Wifi", started.getStringExtra("devName"));
    }

    @Test
    public void validationStopsAtTheFirstWrongField() {
        Activity existing = add(3);
        fill(existing, "NVR", "127.0.0.1", "37777", "admin", "pass1");
        existing.findViewById(R.id.title_right_image).performClick();

        Activity activity = add(3);
        View save = activity.findViewById(R.id.title_right_image);
        String[][] cases = {
                // name, address, port, user, password, field, message
                {"", "10.0.0.9", "37777", "admin", "pw", "name", activity.getString(R.string.dev_msg_name_null)},
                {"a/b", "host", "37777", "admin", "pw", "name", activity.getString(R.string.common_name_invalid)},
                {"x".repeat(81), "host", "37777", "admin", "pw", "name", activity.getString(R.string.remote_chn_chn_name_too_long)},
                {"NVR", "host", "37777", "admin", "pw", "name", activity.getString(R.string.dev_msg_dev_exsit)},
                {"New", "host", "", "admin", "pw", "port", activity.getString(R.string.dev_msg_port_null)},
                {"New", "host", "0", "admin", "pw", "port", activity.getString(R.string.dev_msg_port_invalid)},
                {"New", "host", "65536", "admin", "pw", "port", activity.getString(R.string.dev_msg_port_invalid)},
                {"New", "host", "port", "admin", "pw", "port", activity.getString(R.string.dev_msg_port_invalid)},
                {"New", "", "37777", "admin", "pw", "address", activity.getString(R.string.dev_msg_ip_null)},
                {"New", "127.0.0.1", "37777", "admin", "pw", "address", activity.getString(R.string.dev_msg_dev_exsit)},
                {"New", "host", "37777", "", "pw", "user", activity.getString(R.string.dev_msg_username_null)},
                {"New", "host", "37777", "ad|min", "pw", "user", activity.getString(R.string.dev_msg_username_invalid)},
                {"New", "host", "37777", "admin", "\u5bc6".repeat(11), "password", activity.getString(R.string.dev_msg_password_invalid)},
        };
        // Kept in the same order as names, so names.indexOf turns a case's field label into its
        // view id.
        int[] fields = {R.id.device_edit_name, R.id.device_edit_port, R.id.device_edit_address,
                R.id.device_edit_user_name, R.id.device_edit_password};
        List<String> names = List.of("name", "port", "address", "user", "password");
        for (String[] c : cases) {
            fill(activity, c[0], c[1], c[2], c[3], c[4]);
            // Errors are cleared before each save, so an error left over from the previous case
            // cannot satisfy the assertion.
            for (int field : fields) {
                edit(activity, field).setError(null);
            }
            save.performClick();
            assertFalse(c[5], activity.isFinishing());
            // String.valueOf turns a missing error into the text "null", so that case fails with a
            // readable message that names the field.
            assertEquals(c[5], c[6], String.valueOf(edit(activity, fields[names.indexOf(c[5])]).getError()));
        }

        // the serial number types check the serial number field
        Activity p2p = add(0);
        // fill copies the empty address into the serial field too, so type 0 reports a missing
        // serial number.
        fill(p2p, "New", "", "37777", "admin", "pw");
        p2p.findViewById(R.id.title_right_image).performClick();
        assertEquals(p2p.getString(R.string.dev_msg_sn_null), String.valueOf(edit(p2p, R.id.device_edit_sn).getError()));
    }

    @Test
    public void editShowsTheStoredDeviceAndSavesTheChanges() {
        Activity added = add(3);
        fill(added, "Old", "127.0.0.1", "37777", "admin", "pass1");
        added.findViewById(R.id.title_right_image).performClick();
        // The saved row's id is what the edit intent needs.
        int id = stored("Old").getId();

        // The edit intent carries the stored id and the name that the title shows.
        Activity activity = open(new Intent().putExtra("type", "edit").putExtra("id", id).putExtra("name", "Old"));
        assertEquals("Old", text(activity, R.id.title_center));
        assertEquals("127.0.0.1", text(activity, R.id.device_edit_address));
        // The stored password is shown in the form.
        assertEquals("pass1", text(activity, R.id.device_edit_password));
        edit(activity, R.id.device_edit_name).setText("Renamed");
        edit(activity, R.id.device_edit_port).setText("37778");
        activity.findViewById(R.id.title_right_image).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Saving changed the same row that was looked up by id, rather than adding a new one.
        DeviceInfo device = DeviceManager.getInstance().getDevice(id);
        assertEquals("Renamed", device.getDeviceName());
        assertEquals("37778", device.getPort());
    }

    @Test
    public void startPreviewLogsInAndReturnsTheChannels() {
        Activity activity = add(3);
        fill(activity, "NVR", "127.0.0.1", "37777", "admin", "pass1");
        // Preview saves the device, logs in and finishes once its channels are stored.
        activity.findViewById(R.id.preview_btn).performClick();
        waitFor(activity::isFinishing);

        // Preview ends with result code 101, not RESULT_OK.
        assertEquals(101, shadowOf(activity).getResultCode());
        DeviceInfo device = stored("NVR");
        List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(device.getId());
        List<Integer> ids = new ArrayList<Integer>();
        List<String> names = new ArrayList<String>();
        for (ChannelInfo channel : channels) {
            ids.add(channel.getId());
            names.add(channel.getName());
        }
        assertEquals(List.of("Gate", "Yard", "Bell"), names);
        // The "gIds" extra lists the stored channel ids in the same order that getChannels returns
        // them.
        assertEquals(ids, shadowOf(activity).getResultIntent().getIntegerArrayListExtra("gIds"));
        // The VTO channel "Bell" marks both the device and that channel, and the other channels
        // stay unmarked.
        assertTrue(device.hasVto());
        assertTrue(channels.get(2).isVto());
        assertFalse(channels.get(0).isVto());
    }

    @Test
    public void aFailedInsertOnPreviewShowsItsErrorAndStays() {
        Activity activity = add(3);
        fill(activity, "NVR", "127.0.0.1", "37777", "admin", "pass1");
        // the worker waits for the database, which then fails
        synchronized (StreamManager.getInstance()) {
            activity.findViewById(R.id.preview_btn).performClick();
            StreamManager.getInstance().getDatabase().execSQL("DROP TABLE devices");
        }
        // The progress dialog is taken before waiting, so the test can check that it was closed
        // once the error appeared.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> confirmShowing() && !progress.isShowing());
        assertEquals(activity.getString(R.string.dev_insert_database_error), dialogMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void doorStationCheckShowsTheResultAndStays() {
        Activity activity = add(0);
        fill(activity, "Cam", "camsn01", "37777", "admin", "pass2");
        activity.findViewById(R.id.check_vto_btn).performClick();
        // A serial-number device without a VTO channel: the result text says it holds none, and
        // the progress dialog has closed.
        waitFor(() -> text(activity, R.id.show_checkvto_result).equals(activity.getString(R.string.not_contain_VTO))
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        Activity nvr = add(3);
        fill(nvr, "NVR", "127.0.0.1", "37777", "admin", "pass1");
        nvr.findViewById(R.id.check_vto_btn).performClick();
        // The NVR's third channel is a VTO, so the result says the device contains one, and the
        // screen stays open.
        waitFor(() -> text(nvr, R.id.show_checkvto_result).equals(nvr.getString(R.string.contain_VTO)));
        assertFalse(nvr.isFinishing());
        // the device logged into is kept, and saving now updates it
        nvr.findViewById(R.id.title_right_image).performClick();
        // The login from the check stored all three channels.
        assertEquals(3, stored("NVR").getChannelCount());
        // The two type-0 rows are the camera and the NVR from the checks; saving after the check
        // did not add a second NVR row.
        assertEquals(2, DeviceManager.getInstance().getDevices(0).size());
    }

    @Test
    public void aLowerCaseDomainCheckedThenSavedIsNotItsOwnDuplicate() {
        // Loads a single device whose address is a lower-case domain name.
        StandInData.use("{'devices':[{'name':'Door','address':'door.example','port':37777,'user':'admin','password':'pw','channels':[{'name':'Bell'}]}]}");
        Activity activity = add(3);
        fill(activity, "Door", "door.example", "37777", "admin", "pw");
        activity.findViewById(R.id.check_vto_btn).performClick();
        // Waits until the check's dialog has closed before saving.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.title_right_image).performClick();
        // Finishing shows that the save did not report the checked device as a duplicate of
        // itself.
        assertTrue(activity.isFinishing());
        // After a check, the address is stored exactly as typed rather than in upper case.
        assertEquals("door.example", stored("Door").getAddress());
    }

    @Test
    public void loginErrorsShowTheirMessagesAndDropTheNewDevice() {
        Activity activity = add(3);
        View preview = activity.findViewById(R.id.preview_btn);
        fill(activity, "NVR", "127.0.0.1", "37777", "admin", "wrong");
        // A wrong password shown four times counts down 4, 3, 2, 1 attempts left, and no device
        // row is kept after any of them.
        for (int left = 4; left >= 1; left--) {
            preview.performClick();
            waitFor(DeviceDetailActivityTest::confirmShowing);
            assertTrue(dialogMessage().contains(left + " attempts left"));
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
            assertNull(stored("NVR"));
        }
        // The fifth failed login shows the lock message instead of a count.
        preview.performClick();
        waitFor(DeviceDetailActivityTest::confirmShowing);
        assertEquals(activity.getString(R.string.device_add_lock_tag), dialogMessage());
        // Dismissed so that the next confirmShowing wait cannot succeed on this old dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // unknown user: the message of its error code
        fill(activity, "Cam", "CAMSN01", "37777", "guest", "pass2");
        preview.performClick();
        waitFor(DeviceDetailActivityTest::confirmShowing);
        // An unknown user shows the message ErrorMessages gives for this error code.
        assertEquals(ErrorMessages.getErrorMessage(-2147483547, activity), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // no device at the address: a toast
        fill(activity, "Gone", "127.0.0.1", "40000", "admin", "pw");
        // Nothing answers on port 40000, so the error comes as a toast, not a dialog.
        preview.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ErrorMessages.getErrorMessage(-2147483546, activity),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // None of the failed logins left a type-0 device stored.
        assertTrue(DeviceManager.getInstance().getDevices(0).isEmpty());
    }

    @Test
    public void streamPickersSetWhatIsSaved() {
        Activity activity = add(3);
        activity.findViewById(R.id.live_preview_row).performClick();
        // The preview row opens a picker dialog, and item 0 selects the main stream label.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem);
        shadowOf(list).performItemClick(0);
        assertEquals(activity.getString(R.string.dev_stream_main), text(activity, R.id.live_preview_text));

        activity.findViewById(R.id.playback_row).performClick();
        list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem);
        // In the playback picker, item 1 selects the extra stream label.
        shadowOf(list).performItemClick(1);
        assertEquals(activity.getString(R.string.dev_stream_extra), text(activity, R.id.play_back_text));

        fill(activity, "Streams", "host", "37777", "admin", "pw");
        activity.findViewById(R.id.title_right_image).performClick();
        DeviceInfo device = stored("Streams");
        // The picker positions are not stored as they are: preview position 0 is saved as 0, while
        // playback position 1 is saved as 2.
        assertEquals(0, device.getPreviewType());
        assertEquals(2, device.getPlaybackType());
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() {
        Activity activity = add(3);
        EditText password = edit(activity, R.id.device_edit_password);
        password.setText("secret");
        // The first tap shows the password as plain text, and the second restores the password
        // variation.
        activity.findViewById(R.id.iv_pwd_eye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        activity.findViewById(R.id.iv_pwd_eye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        // After toggling, the cursor sits at the end of the six-letter "secret".
        assertEquals(6, password.getSelectionStart());
    }

    @Test
    public void leavingAFilledNewDeviceWarnsOnce() {
        Activity activity = add(3);
        fill(activity, "Draft", "host", "37777", "admin", "");
        // Even with an empty password, a filled form counts as a draft, so the first back press
        // only shows the not-saved toast and the screen stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.dev_msg_no_save), ShadowToast.getTextOfLatestToast());
        // The title's left button then leaves with RESULT_CANCELED and stores nothing.
        activity.findViewById(R.id.title_left_image).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(stored("Draft"));
    }
}
