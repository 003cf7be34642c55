/*
 * Callback pair that reports when a wheel starts and stops scrolling.
 */
package com.mm.android.direct.widget.wheel;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
