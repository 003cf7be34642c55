/*
 * Drives PullToRefreshListView with synthetic touch events inside a Robolectric activity, and
 * reads the header's state from its top padding and from the head progress bar's visibility. setUp
 * builds the list, counts refresh callbacks in the refreshes field and returns the header height
 * measured after layout; pull then performs one whole gesture. The tests place the refresh
 * threshold between three header heights minus six pixels and plus six pixels. They also check
 * that a cancelled gesture closes the header and leaves nothing behind for the next one.
 */
package com.mm.android.direct.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mm.android.direct.pmobplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private PullToRefreshListView list;
	/**
	 * Incremented by the listener installed in setUp. It starts at zero in each test because JUnit
	 * creates a new instance for every test method.
	 */
	private int refreshes;

	/**
	 * x stays at 50 throughout, so only y affects the pull; the down time and the event time are
	 * both the current uptime.
	 */
	private void touch(int action, int y) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
	}

	/** Pulls from y 10 to 10 + distance in two moves and lifts; returns the header. */
	private View pull(int distance) {
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 12);
		touch(MotionEvent.ACTION_MOVE, 10 + distance);
		touch(MotionEvent.ACTION_UP, 10 + distance);
		// The header is the progress bar's grandparent, and its top padding shows how far it is
		// open.
		return (View) list.findViewById(R.id.head_progressBar).getParent().getParent();
	}

	private int setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullToRefreshListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b")));
		list.setonRefreshListener(() -> refreshes++);
		activity.setContentView(list);
		// Runs pending main-looper work so the header has been measured and hidden before its
		// padding is read.
		shadowOf(Looper.getMainLooper()).idle();
		View header = (View) list.findViewById(R.id.head_progressBar).getParent().getParent();
		// A hidden header sits at a top padding equal to minus its height, so negating the padding
		// gives the height. The assertion fails if layout has not happened yet.
		int headHeight = -header.getPaddingTop();
		assertTrue(headHeight > 0);
		return headHeight;
	}

	@Test
	public void pullPastHeaderRefreshesUntilComplete() {
		int headHeight = setUp();
		// With a header of, say, 40 pixels the finger travels 126 pixels, six more than three
		// header heights, and exactly one refresh is expected.
		View header = pull(3 * headHeight + 6);
		assertEquals(1, refreshes);
		// While refreshing, the header is fully open at padding 0 with its spinner showing;
		// onRefreshComplete must close it and hide the spinner again.
		assertEquals(0, header.getPaddingTop());
		assertEquals(View.VISIBLE, list.findViewById(R.id.head_progressBar).getVisibility());

		list.onRefreshComplete();
		assertEquals(-headHeight, header.getPaddingTop());
		assertEquals(View.GONE, list.findViewById(R.id.head_progressBar).getVisibility());
	}

	@Test
	public void shortPullDoesNotRefresh() {
		int headHeight = setUp();
		// Six pixels short of three header heights: no refresh, and the header snaps back closed.
		View header = pull(3 * headHeight - 6);
		assertEquals(0, refreshes);
		assertEquals(-headHeight, header.getPaddingTop());
		assertEquals(View.GONE, list.findViewById(R.id.head_progressBar).getVisibility());
	}

	@Test
	public void cancelledPullClosesTheHeaderAndIsForgotten() {
		int headHeight = setUp();
		View header = (View) list.findViewById(R.id.head_progressBar).getParent().getParent();
		touch(MotionEvent.ACTION_DOWN, 0);
		// The cancel arrives after a move well past the threshold, yet the header must close and
		// no refresh may run.
		touch(MotionEvent.ACTION_MOVE, 3 * headHeight);
		touch(MotionEvent.ACTION_CANCEL, 3 * headHeight);
		assertEquals(-headHeight, header.getPaddingTop());

		// The lift point, 3h+4, lies 3h+4 below the cancelled gesture's start at 0 but only 3h-6
		// below the new down at 10. No refresh therefore shows that the new start point is the one
		// used.
		pull(3 * headHeight - 6); // measured from its own start, 10
		assertEquals(0, refreshes);
	}
}
