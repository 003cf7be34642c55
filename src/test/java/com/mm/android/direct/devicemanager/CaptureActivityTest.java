/*
 * Tests the QR scanning screen and how the device detail screen uses it, under Robolectric. The
 * first test feeds the shadow camera a blank preview frame and then one with a QR code drawn into
 * its luminance plane. It expects the activity to stay open after the first frame and to finish
 * with the decoded text after the second. The second test grants camera permission, starts a scan
 * from an add-device screen, returns a result for that scan request and expects the serial number
 * field to show it.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.android.direct.pmobplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void firstDecodedFrameReturnsItsText() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Reads the activity's private field "camera" by reflection, so renaming that field breaks
        // this test.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Sized as a YUV 4:2:0 frame: a width×height luminance plane plus half as much again for
        // chroma. For example, a 640×480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // An all-white luminance plane holds no code, so the activity must stay open.
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(activity.isFinishing());

        // A 200×200 module matrix; set modules are drawn as black (0) and clear ones as white
        // (255).
        BitMatrix code = new QRCodeWriter().encode("4K03E2FPAZ00011", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // The code is drawn at offset (10, 10) in the luminance plane, with each row
                // starting at a multiple of the preview width. The preview must therefore be at
                // least 210 pixels in each dimension.
                frame[(y + 10) * size.width + x + 10] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The decoded text comes back in the "result" extra of the activity's result intent.
        assertEquals("4K03E2FPAZ00011", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void scannedSerialFillsTheSerialField() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Opens the add form for device type 0, one of the types that uses the serial number
        // field.
        Intent intent = new Intent().putExtra("type", "add").putExtra("deviceType", 0);
        DeviceDetailActivity activity = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        // Called with a null view, so the click handler must not use its argument.
        activity.onTDCodeClick(null);
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Delivers the scan result to the detail activity as if the scanner had returned it.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "4K03E2FPAZ00011"));
        assertEquals("4K03E2FPAZ00011", ((EditText) activity.findViewById(R.id.device_edit_sn)).getText().toString());
    }
}
