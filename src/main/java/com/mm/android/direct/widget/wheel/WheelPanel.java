/*
 * Drives three cyclic 0-9 digit wheels, found in a supplied root view, and combines them into a
 * single number. The constructor sizes the text and sets up every wheel at once, so the root view
 * must already contain all three wheel views. After that, getValue() reads the wheels' current
 * positions whenever it is called.
 */
package com.mm.android.direct.widget.wheel;

import android.content.Context;
import android.view.View;

import com.mm.android.direct.pmobplus.R;

public class WheelPanel {

	private WheelView unitsWheel;
	private WheelView tensWheel;
	private WheelView hundredsWheel;

	/**
	 * Each wheel has its own adapter for the digits 0 to 9, so a wheel's position equals its
	 * digit.
	 */
	private NumericWheelAdapter unitsAdapter = new NumericWheelAdapter(0, 9);
	private NumericWheelAdapter tensAdapter = new NumericWheelAdapter(0, 9);
	private NumericWheelAdapter hundredsAdapter = new NumericWheelAdapter(0, 9);

	private View rootView;
	private int textSize;

	public WheelPanel(Context context, View rootView) {
		this.rootView = rootView;
		// Text size is a quarter of the dimension's pixel size, computed once when the panel is
		// built.
		textSize = context.getResources().getDimensionPixelOffset(R.dimen.ptz_view_height) / 4;
		setupWheels();
	}

	private void setupWheels() {

		// All three ids must exist in rootView, or the setup calls below fail on a null view.
		unitsWheel = (WheelView) rootView.findViewById(R.id.wheel1);
		tensWheel = (WheelView) rootView.findViewById(R.id.wheel10);
		hundredsWheel = (WheelView) rootView.findViewById(R.id.wheel100);

		unitsWheel.setBgRes(R.drawable.wheel_bg);
		tensWheel.setBgRes(R.drawable.wheel_bg);
		hundredsWheel.setBgRes(R.drawable.wheel_bg);

		unitsWheel.setAdapter(unitsAdapter);
		tensWheel.setAdapter(tensAdapter);
		hundredsWheel.setAdapter(hundredsAdapter);

		// Cyclic wheels let a digit wrap from 9 back to 0 while scrolling.
		unitsWheel.setCyclic(true);
		tensWheel.setCyclic(true);
		hundredsWheel.setCyclic(true);

		unitsWheel.setTextSize(textSize);
		tensWheel.setTextSize(textSize);
		hundredsWheel.setTextSize(textSize);
	}

	/**
	 * Combines the digits by place value, so hundreds 1, tens 4 and units 3 give 143; the result
	 * is always in 0..999.
	 */
	public int getValue() {

		return unitsWheel.getCurrentItem() + tensWheel.getCurrentItem() * 10
				+ hundredsWheel.getCurrentItem() * 100;
	}
}
