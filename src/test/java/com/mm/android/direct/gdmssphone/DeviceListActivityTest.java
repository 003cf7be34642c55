/*
 * Checks DeviceListActivity, the channel chooser that other screens start for a result. Devices
 * are put into the shared singletons through addDevice, and the activity is started with "type",
 * "source" and "openChannels" extras. Its ListView tree is then read back as one compact string by
 * rows(). Taps on rows go through click(), which waits out the repeat-tap guard, while toggle()
 * taps a row's check icon. StreamManager is released before and after each test so that devices,
 * channels and groups stored by one test do not leak into the next.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.DeviceTypeActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.ActivityUtils;
import com.mm.data.ChannelGroup;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.GroupManager;
import com.mm.data.StreamManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
	/**
	 * Kept so a test can still drive lifecycle steps such as pause and resume after start().
	 */
	private ActivityController<DeviceListActivity> controller;
	private DeviceListActivity activity;
	private ListView list;

	/**
	 * Stores a device with the given channel count and returns the channels created for it, looked
	 * up by the id the device got on adding. Other test classes reuse this to seed data.
	 */
	public static List<ChannelInfo> addDevice(String name, int channels) {
		DeviceInfo device = new DeviceInfo();
		device.setDeviceName(name);
		device.setAddress("127.0.0.1");
		device.setPort("37777");
		device.setChannelCount(channels);
		DeviceManager.getInstance().addDevice(device, "Channel", "Alarm");
		return ChannelManager.getInstance().getChannels(device.getId());
	}

	@Before
	public void setUp() {
		StreamManager.getInstance().release();
	}

	@After
	public void tearDown() {
		StreamManager.getInstance().release();
	}

	/**
	 * open is a varargs list of channel ids that already have a window; with none given, an empty
	 * list is still sent under "openChannels".
	 */
	private void start(String type, String source, Integer... open) {
		Intent intent = new Intent().putExtra("type", type).putExtra("source", source)
				.putIntegerArrayListExtra("openChannels", new ArrayList<Integer>(Arrays.asList(open)));
		controller = Robolectric.buildActivity(DeviceListActivity.class, intent).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.list_tree);
	}

	/**
	 * Builds a fresh view from the adapter instead of taking a child of the ListView, so any
	 * position can be read whether or not it is laid out.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Shown rows as "name" or "name:state" (A all, H half, N none selected). */
	private String rows() {
		StringBuilder s = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = row(i);
			s.append(((TextView) v.findViewById(R.id.device_item_desc)).getText());
			View icon = v.findViewById(R.id.device_icon);
			// Only rows with a visible check icon get a state suffix; header rows such as the
			// favorite and device titles show their text alone, as the expected strings in the
			// tests show.
			if (icon.getVisibility() == View.VISIBLE) {
				// The state is read from the drawable resource the icon background was created
				// from: the checked image gives A, the half-checked image gives H, and anything
				// else gives N.
				int res = shadowOf(icon.getBackground()).getCreatedFromResId();
				s.append(res == R.drawable.cameralist_body_check_h ? ":A"
						: res == R.drawable.cameralist_body_checkhalf_n ? ":H" : ":N");
			}
			// Puts a separator between rows but not after the last one, e.g. "Fav:N|Hall:N".
			s.append(i + 1 < adapter.getCount() ? "|" : "");
		}
		return s.toString();
	}

	/** A tap long after the last one (DeviceListActivity drops fast repeated taps). */
	private void click(int position) {
		// isFastClick is called once and the main looper clock is then moved on two seconds, so
		// the item click below falls outside the repeat window whatever tap came before.
		ActivityUtils.isFastClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.performItemClick(null, position, 0);
	}

	private void toggle(int position) {
		// Tapping the icon selects or deselects a row as a whole (a device together with all its
		// channels), whereas click() opens a parent or flips a single channel.
		row(position).findViewById(R.id.device_icon).performClick();
	}

	@Test
	public void multiOpenSelectsTreeMirrorsFavoritesAndReturnsIds() {
		List<ChannelInfo> hall = addDevice("Hall", 3);
		addDevice("Gate", 1);
		ChannelGroup group = new ChannelGroup();
		group.setName("Fav");
		group.getChannels().put(hall.get(0).getId(), hall.get(0).getName());
		GroupManager.getInstance().saveGroup(group);
		start("multiopen", "live");
		String favorite = activity.getString(R.string.fun_favorite);
		String device = activity.getString(R.string.fun_device);
		assertEquals(favorite + "|Fav:N|" + device + "|Hall:N|Gate:N", rows());

		// Positions count over the shown rows: 0 is the favorite header, 1 is Fav, 2 is the device
		// header and 3 is Hall. Opening Fav lists its one channel under it and pushes the device
		// rows down by one.
		click(1);
		assertEquals(favorite + "|Fav:N|Channel 01:N|" + device + "|Hall:N|Gate:N", rows());
		click(4); // opening Hall closes Fav: one parent open at a time
		assertEquals(favorite + "|Fav:N|" + device + "|Hall:N|Channel 01:N|Channel 02:N|Channel 03:N|Gate:N", rows());

		// Selecting Hall selects all three of its channels. Fav holds only Hall's first channel,
		// so Fav shows A as well.
		toggle(3);
		assertEquals(favorite + "|Fav:A|" + device + "|Hall:A|Channel 01:A|Channel 02:A|Channel 03:A|Gate:N", rows());
		// Row 5 is Channel 02. Deselecting one of three channels leaves Hall half selected, while
		// Fav stays A because its channel is still chosen.
		click(5);
		assertEquals(favorite + "|Fav:A|" + device + "|Hall:H|Channel 01:A|Channel 02:N|Channel 03:A|Gate:N", rows());
		click(4); // the favorite copy follows the device copy
		assertEquals(favorite + "|Fav:N|" + device + "|Hall:H|Channel 01:N|Channel 02:N|Channel 03:A|Gate:N", rows());

		// start_parent ends with result code 1 and the selected channel ids under "gIds"; only
		// Channel 03 is still chosen, so the list holds its id alone.
		activity.findViewById(R.id.start_parent).performClick();
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals(Arrays.asList(hall.get(2).getId()),
				shadowOf(activity).getResultIntent().getIntegerArrayListExtra("gIds"));
	}

	@Test
	public void atMost256ChannelsOpenPerChannelAndPerDevice() {
		addDevice("Big", 256);
		List<ChannelInfo> small = addDevice("Small", 2);
		start("multiopen", "live");
		String limit = activity.getString(R.string.preview_atmost_open_max_camera);
		toggle(2); // all 256 of Big
		click(3); // open Small
		toggle(3); // Small as a whole: 2 more refused
		assertEquals(limit, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(4); // one channel of Small: refused too
		assertEquals(limit, ShadowToast.getTextOfLatestToast());
		// With no groups, the rows are the favorite header, the device header, Big and Small, so
		// index 3 is Small, and it stays N after both refusals.
		assertEquals("Small:N", rows().split("\\|")[3]);

		click(2); // open Big (Small closes), deselect its first channel
		click(3);
		// With Big open, its 256 channels fill rows 3 to 258, so Small is at 259. Deselecting
		// Big's first channel left 255 chosen, which makes room for exactly one channel of Small:
		// 255 + 1 = 256.
		click(259); // Small, opened again (Big closes)
		click(4); // now its first channel fits
		activity.findViewById(R.id.start_parent).performClick();
		ArrayList<Integer> ids = shadowOf(activity).getResultIntent().getIntegerArrayListExtra("gIds");
		assertEquals(256, ids.size());
		assertTrue(ids.contains(small.get(0).getId()));
	}

	@Test
	public void favoriteChannelWhoseDeviceIsGoneStillShows() {
		List<ChannelInfo> hall = addDevice("Hall", 1);
		ChannelGroup group = new ChannelGroup();
		group.setName("Fav");
		group.getChannels().put(hall.get(0).getId(), hall.get(0).getName());
		GroupManager.getInstance().saveGroup(group);
		// The device rows are deleted straight from the database while the group keeps its channel
		// entry; the favorite list must still show that channel by name.
		StreamManager.getInstance().getDatabase().delete("devices", null, null);
		start(null, "live");
		click(1);
		assertEquals("Channel 01", rows().split("\\|")[2]);
	}

	@Test
	public void livePickReturnsChannelUnlessAlreadyOpen() {
		List<ChannelInfo> hall = addDevice("Hall", 2);
		// A null "type" gives the single-pick mode, and Channel 01 is passed in as already open.
		start(null, "live", hall.get(0).getId());
		click(2);
		// Row 2 is Hall and row 3 is its Channel 01. Picking an already open channel shows a
		// confirm dialog instead of returning.
		click(3);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
		assertEquals(activity.getString(R.string.preview_chn_already_open), message.getText().toString());
		assertTrue(!activity.isFinishing());

		// Row 4 is Channel 02, which is not open, so it is returned with its id, its name and the
		// device name.
		click(4);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(hall.get(1).getId(), result.getIntExtra("channelId", 0));
		assertEquals("Channel 02", result.getStringExtra("channelName"));
		assertEquals("Hall", result.getStringExtra("deviceName"));
	}

	@Test
	public void playbackPickAsksDateActivityAndReturnsChannelAndTime() {
		List<ChannelInfo> hall = addDevice("Hall", 1);
		start(null, "playback");
		click(2);
		// With source "playback", picking a channel starts DateActivity with "picture" false
		// instead of returning at once. The time DateActivity sends back is passed on together
		// with the channel id, and the activity finishes.
		click(3);
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(DateActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals(false, asked.getBooleanExtra("picture", true));
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putExtra(AppDefine.PlayerFlagDefine.RECORD_START_TIME, 1234L));
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(1234L, result.getLongExtra(AppDefine.PlayerFlagDefine.RECORD_START_TIME, 0));
		assertEquals(hall.get(0).getId(), result.getIntExtra("channelId", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addButtonGoesThroughDeviceTypeActivity() {
		start("multiopen", "live");
		activity.findViewById(R.id.add_parent).performClick();
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeviceTypeActivity.class.getName(), asked.getComponent().getClassName());
		ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(7, 8));
		// The result arrives while the activity is paused, as it would when another activity is on
		// top. Code 101 with "gIds" makes the activity finish itself with code 1 and the same ids.
		controller.pause();
		shadowOf(activity).receiveResult(asked, 101, new Intent().putIntegerArrayListExtra("gIds", ids));
		controller.resume(); // resumes once more while finishing
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals(ids, shadowOf(activity).getResultIntent().getIntegerArrayListExtra("gIds"));
	}
}
