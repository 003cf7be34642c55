/*
 * Serves consecutive integers from minValue to maxValue as wheel labels, optionally formatted with
 * a pattern, and reports the widest label so the wheel can size itself.
 */
package com.mm.android.direct.widget.wheel;

import java.util.Locale;

public class NumericWheelAdapter implements WheelAdapter {

	private static final int DEFAULT_MAX_VALUE = 9;

	private static final int DEFAULT_MIN_VALUE = 0;

	private String format;

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range, so 0..9 gives 10 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// An index outside 0..count-1 yields null.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			// Locale.US keeps the digits ASCII, so the pattern "%02d" turns 5 into "05".
			return format != null ? String.format(Locale.US, format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Width comes from the larger magnitude plus one for a minus sign; for -12..5 that is
		// "12", so 2 characters, plus 1, which gives 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0)
			maxLen++;
		return maxLen;
	}
}
