package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.ErrorMessages;
import com.mm.android.direct.widget.ConfirmDialog;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDCardStateActivityTest {

    @Before
    public void setUp() {
        StandInData.use(DeviceDetailActivityTest.DATA);
    }

    // Opens the screen as DeviceDetailActivity does, for a stored device with these login details
    private Activity open(String address, String password) {
        // The name joins address and password, so each call stores a device under its own name
        // even when the address repeats.
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(address + password);
        device.setAddress(address);
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassword(password);
        device.setDeviceType(3);
        DeviceManager.getInstance().addDevice(device, "Channel", "Alarm");
        // Space figures are in units of 1/1024 GB: UsedSpace 1024 is shown as "1.00 GB", with two
        // decimals.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDCardStateActivity.class)
                .putExtra("DeviceId", device.getId()).putExtra("UsedSpace", 1024).putExtra("UnuseSpace", 0);
        return Robolectric.buildActivity(SDCardStateActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void toastIs(String expected) {
        DeviceDetailActivityTest.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refreshShowsTheCardSpaceOrWhyNot() {
        Activity activity = open("127.0.0.1", "pass1");
        assertEquals("1.00 GB", text(activity, R.id.device_sdcard_used_text));
        activity.findViewById(R.id.device_sdcard_save_state).performClick();
        // After refresh, the card's own figures of 1.50 GB used and 0.50 GB free replace those
        // from the intent.
        DeviceDetailActivityTest.waitFor(() -> text(activity, R.id.device_sdcard_used_text).equals("1.50 GB"));
        assertEquals("0.50 GB", text(activity, R.id.device_sdcard_unuse_text));

        Activity noCard = open("CAMSN01", "pass2");
        noCard.findViewById(R.id.device_sdcard_save_state).performClick();
        toastIs(noCard.getString(R.string.dev_sdcard_nocard));

        // A failed refresh shows the read-failure toast and leaves the figures from the intent in
        // place.
        Activity failing = open("127.0.0.1", "wrong");
        failing.findViewById(R.id.device_sdcard_save_state).performClick();
        toastIs(failing.getString(R.string.dev_sdcard_get_faile));
        assertEquals("1.00 GB", text(failing, R.id.device_sdcard_used_text));
    }

    @Test
    public void formatAsksFirstThenFreesTheCardOrTellsTheError() {
        Activity activity = open("127.0.0.1", "pass1");
        // Format first opens a ConfirmDialog with the format question; nothing is formatted until
        // confirm is tapped.
        activity.findViewById(R.id.device_sdcard_format).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertEquals(activity.getString(R.string.dev_sdcard_format_confirm),
                ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString());
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        toastIs(activity.getString(R.string.dev_sdcard_format_success));
        // The refresh after formatting shows the whole 2.00 GB (the 1.50 plus 0.50 seen before) as
        // free and none as used.
        activity.findViewById(R.id.device_sdcard_save_state).performClick();
        DeviceDetailActivityTest.waitFor(() -> text(activity, R.id.device_sdcard_unuse_text).equals("2.00 GB"));
        assertEquals("0.00 GB", text(activity, R.id.device_sdcard_used_text));

        Activity noCard = open("CAMSN01", "pass2");
        noCard.findViewById(R.id.device_sdcard_format).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        // Formatting a device without a card shows the general error text for code -1 rather than
        // a card-specific message.
        toastIs(ErrorMessages.getErrorMessage(-1, noCard));
    }
}
