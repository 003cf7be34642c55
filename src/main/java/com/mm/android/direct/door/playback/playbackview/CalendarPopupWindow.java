/*
 * Shows a month calendar in a popup so the user can pick a day, keeping the chosen day in a Date
 * that the owner seeds through setSelectedDate. Tapping a day rewrites the year, month and day of
 * that stored Date in place and leaves its time of day as it was. The confirm button hands that
 * same Date object to the registered listener, and cancel only dismisses the popup.
 * setSelectedDate must be called before any day is tapped, because onDayClicked writes into the
 * stored Date.
 */
package com.mm.android.direct.door.playback.playbackview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.widget.extendedcalendarview.Day;
import com.mm.android.direct.widget.extendedcalendarview.ExtendedCalendarView;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class CalendarPopupWindow extends PopupWindow implements View.OnClickListener,ExtendedCalendarView.OnDayClickListener{
	
	private ExtendedCalendarView mCalendarView;
	
	private View mConformBtn;
	
	private View mCancelBtn;
	
	private onStatueChanedListener mListener;
	
	private Date mSelectedDate;
	
	
	public interface onStatueChanedListener {
		public void onCalendarConform(Date selectedData);
	}

	public CalendarPopupWindow(Context mContext, int width, int height) {
		final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.calendar_pop_layout, null);
		this.setWidth(width);
		this.setHeight(height);
		this.setOutsideTouchable(false);
		initViewElement(contentView);
		this.setContentView(contentView);
		
	}
	
	private void initViewElement(View contentView){
		
		mCalendarView = (ExtendedCalendarView)contentView.findViewById(R.id.calendar);
		mCalendarView.setOnDayClickListener(this);
		
		mConformBtn = contentView.findViewById(R.id.conform);
		mConformBtn.setOnClickListener(this);
		
		mCancelBtn = contentView.findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(this);
		
	}
	
	public void setSelectedDate(Date date){
		mSelectedDate = TimeUtils.clonDate(date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conform:
			if (null!=mListener) {
				// Passes the stored Date itself, not a copy, and leaves the popup open, so later
				// day taps change the object the listener received.
				mListener.onCalendarConform(mSelectedDate);
			}
			break;
			
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDayClicked(AdapterView<?> adapter, View view, int position, long id,
            Day day) {
		// Date.setYear takes the year minus 1900, so 2000 becomes 100; the month is passed
		// unchanged, so Day must report it zero-based (0 = January) as Date expects.
		mSelectedDate.setYear(day.getYear()-1900);
		mSelectedDate.setMonth(day.getMonth());
		mSelectedDate.setDate(day.getDay());
	}
	
	public void setOnStatueChangeListener(onStatueChanedListener listener){
		mListener = listener;
	}

}
