/*
 * Contract a wheel uses to read an item count, item labels and the widest label length.
 */
package com.mm.android.direct.widget.wheel;

public interface WheelAdapter {
	
	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
