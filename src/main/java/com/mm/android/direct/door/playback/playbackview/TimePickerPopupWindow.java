/*
 * Shows a 24-hour time picker in a popup and keeps the picked hour and minute in a Date seeded by
 * setSelectedDate, whose year, month and day are left untouched. Each change of the picker writes
 * straight into that stored Date. Confirm hands the same Date object to the listener and leaves
 * the popup open, while cancel only dismisses it. Picker changes made before setSelectedDate has
 * been called are ignored.
 */
package com.mm.android.direct.door.playback.playbackview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.mm.android.direct.pmobplus.R;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class TimePickerPopupWindow extends PopupWindow implements View.OnClickListener, TimePicker.OnTimeChangedListener{
	
	
	private TimePicker mTimePicker;
	
	private View mConformBtn;
	
	private View mCancelBtn;
	
	private onTimeChanedListener mListener;
	
	private Date mSelectedDate;
	
	
	public interface onTimeChanedListener{
		public void onTimePickerConform(Date date);
	}

	public TimePickerPopupWindow(Context mContext, int width, int height) {
		final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.timepicker_pop_layout, null);
		this.setWidth(width);
		this.setHeight(height);
		this.setOutsideTouchable(false);
		initViewElement(contentView);
		this.setContentView(contentView);
		
	}
	
	private void initViewElement(View contentView){
		mTimePicker = (TimePicker)contentView.findViewById(R.id.timepicker);
		mTimePicker.setOnTimeChangedListener(this);
		// In 24-hour mode the callback's hourOfDay is 0–23, which is the range Date.setHours uses,
		// so it is stored without conversion.
		mTimePicker.setIs24HourView(true);
		
		mConformBtn = contentView.findViewById(R.id.conform);
		mConformBtn.setOnClickListener(this);
		
		mCancelBtn = contentView.findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(this);
		
	}
	
	public void setSelectedDate(Date date){
		// The Date is stored before the picker is moved, so any onTimeChanged raised by the two
		// setters below already has a Date to write into; date must not be null, since its hours
		// are read.
		mSelectedDate = TimeUtils.clonDate(date);
		mTimePicker.setCurrentHour(date.getHours());
		mTimePicker.setCurrentMinute(date.getMinutes());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conform:
			if (null!=mListener) {
				mListener.onTimePickerConform(mSelectedDate);
			}
			break;
			
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	
	public void setOnStatueChangeListener(onTimeChanedListener listener){
		mListener = listener;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (null != mSelectedDate) {
			mSelectedDate.setHours(hourOfDay);
			mSelectedDate.setMinutes(minute);
		}
		
	}
	
}
