/*
 * Starts CCTVMainActivity and reads the live preview grid through the static
 * LivePreviewFragment.instance, where windows() turns it into one "device - channel" string per
 * window. A new intent with "VIP" set opens its channel in a window. The add button then asks
 * DeviceListActivity for more channels while passing the ones already open. A result with code 1
 * and "gIds" adds the chosen channels as windows.
 */
package com.mm.android.direct.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePreviewFragmentTest {
	@After
	public void tearDown() {
		StreamManager.getInstance().release();
	}

	private static String windows() {
		ListAdapter adapter = ((GridView) LivePreviewFragment.instance.getView().findViewById(R.id.preview_grid)).getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is appended through its toString with a trailing ';', so an empty grid
			// gives "" and one window gives "Hall - Channel 02;".
			s.append(adapter.getItem(i)).append(';');
		}
		return s.toString();
	}

	@Test
	public void vipIntentOpensItsChannelFirstAndAddButtonOpensTheChosenOnes() {
		StreamManager.getInstance().release();
		List<ChannelInfo> hall = DeviceListActivityTest.addDevice("Hall", 2);
		ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// No window is open before any channel has been chosen.
		assertEquals("", windows());

		controller.newIntent(new Intent().putExtra("VIP", true).putExtra("channelId", hall.get(1).getId())
				.putExtra("deviceName", "Hall").putExtra("channelName", "Channel 02"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hall - Channel 02;", windows());

		LivePreviewFragment.instance.getView().findViewById(R.id.title_right_image).performClick();
		Intent pick = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("multiopen", pick.getStringExtra("type"));
		assertEquals("live", pick.getStringExtra("source"));
		// The channel opened by the VIP intent is sent as "openChannels", so the chooser knows
		// which channels already have a window.
		assertEquals(Arrays.asList(hall.get(1).getId()), pick.getIntegerArrayListExtra("openChannels"));

		shadowOf(controller.get()).receiveResult(pick, 1, new Intent().putIntegerArrayListExtra("gIds",
				new ArrayList<Integer>(Arrays.asList(hall.get(0).getId(), hall.get(1).getId()))));
		// Both ids come back, but Channel 02 keeps its first window and is not added twice; only
		// Channel 01 is appended after it.
		assertEquals("Hall - Channel 02;Hall - Channel 01;", windows());
	}
}
