/*
 * Checks CommonUtils.MD5Password's lower-case hex digest. It also checks that
 * setAlertButtonCenter, given a shown two-button AlertDialog and the value 2, centres both buttons
 * with equal weight and sets the window height.
 */
package com.mm.logic.utility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
	@Test
	public void md5PasswordIsLowerCaseHexWithLeadingZeros() {
		// UtilsTest expects the same digest from Md5Utils and DialogHelper for the same input.
		assertEquals("21116c86a1014b6bfdd29734201ca434", CommonUtils.MD5Password("admin"));
	}

	@Test
	public void setAlertButtonCenterCentresBothButtons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog is shown first so that its buttons exist before setAlertButtonCenter changes
		// them.
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("m")
				.setPositiveButton("ok", null).setNegativeButton("no", null).show();
		CommonUtils.setAlertButtonCenter(dialog, 2);
		for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			LinearLayout.LayoutParams params =
					(LinearLayout.LayoutParams) dialog.getButton(which).getLayoutParams();
			assertEquals(Gravity.CENTER, params.gravity);
			assertEquals(1.0f, params.weight, 0f);
		}
		assertEquals(1200, dialog.getWindow().getAttributes().height);
	}
}
