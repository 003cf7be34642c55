/*
 * Exercises the two wheel adapters in plain Java. For ArrayWheelAdapter it checks item text,
 * out-of-range lookups and the maximum length; for NumericWheelAdapter it checks the item count,
 * formatting, bounds and maximum length.
 */
package com.mm.android.direct.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class WheelAdaptersTest {
	@Test
	public void arrayAdapterGivesItemsLastForOutOfRangeAndLongestPlusOne() {
		ArrayWheelAdapter<Object> adapter = new ArrayWheelAdapter<Object>(Arrays.<Object>asList("Mon", 7, "Sunday"));
		assertEquals(3, adapter.getItemsCount());
		// Items come back as text, so the Integer 7 is returned as "7".
		assertEquals("7", adapter.getItem(1));
		// Indexes 3 and -1 both lie outside 0..2, yet each returns the last item; an empty list
		// returns null instead.
		assertEquals("Sunday", adapter.getItem(3));
		assertEquals("Sunday", adapter.getItem(-1));
		// "Sunday" has six characters, and the maximum length is one more. With an explicit 4 and
		// only the item "a", the result is 5.
		assertEquals(7, adapter.getMaximumLength());
		assertEquals(5, new ArrayWheelAdapter<String>(Arrays.asList("a"), 4).getMaximumLength());
		assertNull(new ArrayWheelAdapter<String>(Collections.<String>emptyList()).getItem(0));
	}

	@Test
	public void numericAdapterCountsFormatsAndMeasuresTheSign() {
		NumericWheelAdapter adapter = new NumericWheelAdapter(-5, 120, "%03d");
		// Both ends are counted: 120 - (-5) + 1 = 126.
		assertEquals(126, adapter.getItemsCount());
		// %03d pads to three characters including the sign, so -5 becomes "-05".
		assertEquals("-05", adapter.getItem(0));
		assertEquals("120", adapter.getItem(125));
		assertNull(adapter.getItem(126));
		assertNull(adapter.getItem(-1));
		// Expects 4, although "-05" and "120" are three characters each; the test name ties the
		// extra character to the sign.
		assertEquals(4, adapter.getMaximumLength());
		NumericWheelAdapter plain = new NumericWheelAdapter();
		assertEquals("9", plain.getItem(9));
		assertEquals(1, plain.getMaximumLength());
	}
}
