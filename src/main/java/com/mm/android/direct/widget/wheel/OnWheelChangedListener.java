/*
 * Callback that a wheel uses to report a move from an old value to a new one.
 */
package com.mm.android.direct.widget.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
