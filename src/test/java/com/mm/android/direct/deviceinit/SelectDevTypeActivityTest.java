/*
 * Checks, under Robolectric with devices loaded through StandInData.use, that the device-type
 * screen lists only the device whose serial is UN1, and that choosing it and confirming a password
 * in the dialog initialises it. The work finishes off the main thread, so the test polls for a
 * toast while idling the main looper. Afterwards it runs an INetSDK device search and expects the
 * first reported init status to be 2.
 */
package com.mm.android.direct.deviceinit;

import static com.mm.android.direct.devicemanager.StandInData.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.devicemanager.StandInData;
import com.mm.android.direct.pmobplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectDevTypeActivityTest {

    @Test
    public void listsUninitialisedDevicesAndInitialisesTheChosenOne() throws Exception {
        // The two devices differ in serial, port, password argument and final flag; only the first
        // one, UN1, is expected in the list.
        StandInData.use("{'devices':[" + device("New camera", "UN1", 37780, "", true, false) + ","
                + device("Old camera", "IN1", 37781, "x", true, true) + "]}");
        SelectDevTypeActivity activity = Robolectric.buildActivity(SelectDevTypeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.add_way_list);
        // Only one of the two devices is listed, and its item text starts with its serial.
        assertEquals(1, list.getCount());
        assertTrue(((String) list.getItemAtPosition(0)).startsWith("UN1"));

        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("secret1");
        // The positive button starts initialisation with the password typed into the dialog's
        // EditText.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 200 times at 10 ms intervals, about two seconds, idling the main looper so
        // that posted UI work runs, and stops as soon as any toast appears.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.dev_init_success), ShadowToast.getTextOfLatestToast());
        // The initialised device has dropped out of the list.
        assertEquals(0, list.getCount());

        final List<Integer> states = new ArrayList<Integer>();
        // The callback records each found device's byInitStatus. The assertion right after the
        // call relies on the callbacks having run by the time StartSearchDevices returns.
        INetSDK.StartSearchDevices(info -> states.add((int) info.byInitStatus));
        assertEquals(2, (int) states.get(0));
    }
}
