/*
 * Hosts PlayBackTabFragment in a bare FragmentActivity and checks both of its tabs. On each tab, a
 * choose button starts DeviceListActivity with a tab-specific "source". The channel and start time
 * sent back as that activity's result then appear in the device, channel and time labels. choose()
 * presses the button, checks the request, feeds back a fixed result and returns the three labels
 * joined with "/".
 */
package com.mm.android.direct.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivityTest;
import com.mm.android.direct.pmobplus.R;
import com.mm.data.ChannelInfo;
import com.mm.data.StreamManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackFragmentTest {
	@After
	public void tearDown() {
		StreamManager.getInstance().release();
	}

	private static String choose(FragmentActivity activity, int button, String source, ChannelInfo channel) {
		activity.findViewById(button).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(source, pick.getStringExtra("source"));
		// The result carries a channel id and name but no device name, yet the device label must
		// read "Hall", so the fragment has to find the device from the stored channel.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
				.putExtra("channelId", channel.getId()).putExtra("channelName", channel.getName())
				.putExtra(AppDefine.PlayerFlagDefine.RECORD_START_TIME,
						new GregorianCalendar(2024, 2, 5, 13, 30).getTimeInMillis()));
		return ((TextView) activity.findViewById(R.id.playback_device)).getText() + "/"
				+ ((TextView) activity.findViewById(R.id.playback_channel)).getText() + "/"
				+ ((TextView) activity.findViewById(R.id.playback_time)).getText();
	}

	@Test
	public void bothTabsChooseAChannelAndShowTheChoice() {
		StreamManager.getInstance().release();
		List<ChannelInfo> hall = DeviceListActivityTest.addDevice("Hall", 2);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, and the idle call after it runs anything
		// the fragment posted to the main looper.
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new PlayBackTabFragment()).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = activity.getString(R.string.playback_device_label, "Hall") + "/"
				+ activity.getString(R.string.playback_channel_label, "Channel 02") + "/"
				+ activity.getString(R.string.playback_time_label, "2024-03-05 13:30");
		assertEquals(shown, choose(activity, R.id.manage, "playback", hall.get(1)));

		// tag_photo switches to the picture tab, whose choose button is playback_choose and whose
		// request carries source "playpitcure"; the labels must show the same choice.
		activity.findViewById(R.id.tag_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, choose(activity, R.id.playback_choose, "playpitcure", hall.get(1)));
	}
}
