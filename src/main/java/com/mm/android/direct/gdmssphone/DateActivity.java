/*
 * Holds the chosen time of day in time, starting at today's midnight, and shows it as HH:mm. The
 * popup can replace that time. On confirm, the DatePicker's day is combined with it into one
 * millisecond value. A popup still showing is dismissed in onDestroy.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.mm.android.direct.door.playback.playbackview.TimePickerPopupWindow;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks the start time of a playback: the day on a DatePicker, hour and minute in a
 * TimePickerPopupWindow. Confirm returns RESULT_OK with the time (epoch ms) and the "picture" flag
 * it was given.
 */
public class DateActivity extends BaseActivity {
	private DatePicker datePicker;
	private TextView timeText;
	private TimePickerPopupWindow timePopup;
	/**
	 * Only the hour and minute of this value matter, because confirm overwrites its day.
	 */
	private Date time;
	private boolean picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_select_layout);
		picture = getIntent().getBooleanExtra("picture", false);

		// Zeroing the clock fields makes 00:00 the default time shown.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		time = today.getTime();

		datePicker = (DatePicker) findViewById(R.id.date_picker);
		timeText = (TextView) findViewById(R.id.date_time);
		showTime();

		timePopup = new TimePickerPopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		timePopup.setOnStatueChangeListener(new TimePickerPopupWindow.onTimeChanedListener() {
			@Override
			public void onTimePickerConform(Date date) {
				time = date;
				showTime();
				timePopup.dismiss();
			}
		});
		timeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup opens at the time currently chosen.
				timePopup.setSelectedDate(time);
				timePopup.showAtLocation((View) findViewById(R.id.date_root), Gravity.BOTTOM, 0, 0);
			}
		});

		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.date_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTime(time);
				// set(year, month, day) replaces only the day and keeps the hour, minute and
				// second from time. With 14:30 from the popup, for example, the result is the
				// picked day at 14:30:00. DatePicker and Calendar both count months from 0, so the
				// month passes straight through.
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				Intent data = new Intent();
				data.putExtra(AppDefine.PlayerFlagDefine.RECORD_START_TIME, c.getTimeInMillis());
				data.putExtra("picture", picture);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void showTime() {
		timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time));
	}

	@Override
	protected void onDestroy() {
		// A popup still showing when the activity is destroyed would leave its window attached, so
		// it is dismissed first.
		if (timePopup.isShowing()) {
			timePopup.dismiss();
		}
		super.onDestroy();
	}
}
