/*
 * Drives DateActivity the way a user would. A date is set on its date picker, and tapping the time
 * text opens a popup TimePicker whose confirm button writes "13:30" back to that text. The confirm
 * button then finishes the activity with RESULT_OK. The result must carry the chosen day and time
 * as epoch milliseconds under RECORD_START_TIME, and must pass the "picture" extra back unchanged.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.pmobplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateActivityTest {
	@Test
	public void confirmReturnsChosenDayAndTimeWithPictureFlag() {
		DateActivity activity = Robolectric.buildActivity(DateActivity.class,
				new Intent().putExtra("picture", true)).setup().get();
		((DatePicker) activity.findViewById(R.id.date_picker)).updateDate(2024, 2, 5);
		TextView time = (TextView) activity.findViewById(R.id.date_time);
		time.performClick();
		// The time picker is not part of the layout; it lives in the latest popup the application
		// opened.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		TimePicker picker = (TimePicker) popup.getContentView().findViewById(R.id.timepicker);
		picker.setHour(13);
		picker.setMinute(30);
		popup.getContentView().findViewById(R.id.conform).performClick();
		assertEquals("13:30", time.getText().toString());

		activity.findViewById(R.id.date_confirm).performClick();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(new GregorianCalendar(2024, 2, 5, 13, 30).getTimeInMillis(),
				result.getLongExtra(AppDefine.PlayerFlagDefine.RECORD_START_TIME, 0));
		assertEquals(true, result.getBooleanExtra("picture", false));
	}
}
