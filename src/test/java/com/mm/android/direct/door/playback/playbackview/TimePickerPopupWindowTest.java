/*
 * Opens the time popup on a plain activity, changes hour and minute on its TimePicker, then checks
 * what confirm hands over and that cancel closes it.
 */
package com.mm.android.direct.door.playback.playbackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TimePicker;

import com.mm.android.direct.pmobplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class TimePickerPopupWindowTest {
	@Test
	public void pickerChangesOnlyHourAndMinuteConfirmHandsOverCancelCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TimePickerPopupWindow popup = new TimePickerPopupWindow(activity, 400, 400);
		final Date[] confirmed = new Date[1];
		popup.setOnStatueChangeListener(date -> confirmed[0] = date);
		// GregorianCalendar months count from zero, so 4 is May; the held time is 07:08:09.
		Date held = new GregorianCalendar(2023, 4, 6, 7, 8, 9).getTime();
		popup.setSelectedDate(held);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		TimePicker picker = (TimePicker) popup.getContentView().findViewById(R.id.timepicker);
		assertEquals(7, picker.getHour());
		picker.setHour(21);
		picker.setMinute(45);
		popup.getContentView().findViewById(R.id.conform).performClick();
		// Confirm hands the listener the held date with only hour and minute replaced, 07:08:09
		// becoming 21:45:09 on the same day, while the Date passed in is not modified.
		assertEquals(new GregorianCalendar(2023, 4, 6, 21, 45, 9).getTime(), confirmed[0]);
		assertEquals(new GregorianCalendar(2023, 4, 6, 7, 8, 9).getTime(), held);
		// Confirm leaves the popup open; only cancel dismisses it.
		assertTrue(popup.isShowing());

		popup.getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(popup.isShowing());
	}
}
