/*
 * Adapts a list of arbitrary objects to the wheel adapter contract by showing each item's
 * toString() text, and works out the widest label once so it can be cached.
 */
package com.mm.android.direct.widget.wheel;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter {

	private List<T> items;

	private int maxLength;

	public ArrayWheelAdapter(List<T> items) {
		this(items, -1);
	}

	public ArrayWheelAdapter(List<T> items, int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		// An empty list yields null, while an index outside the range falls back to the last
		// item's text instead of failing.
		if (items.size() == 0) {
			return null;
		} else  if (index >= 0 && index < items.size()) {
			return items.get(index).toString();
		} else {
			return items.get(items.size() - 1).toString();
		}
	}

	@Override
	public int getMaximumLength() {
		// With no positive width given, the longest label length is computed once and kept in the
		// field, so later calls skip the loop; for "ab" and "abcd" this stores 4 and returns 5.
		if (maxLength <= 0) {
			for (T item : items) {
				maxLength = Math.max(maxLength, item.toString().length());
			}
		}
		return maxLength + 1;
	}
}
