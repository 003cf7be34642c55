/*
 * Covers the three favourite screens through one group saved in setUp. The group list fragment
 * creates, opens and deletes groups. The group's channel list removes channels and leads to the
 * tree. The tree checks channels and saves the new choice in GroupManager. Groups map channel ids
 * to channel names. Screens pass the group id in extras spelled "gruopId" for the channel list and
 * "groupId" for the tree, and the tests use those exact keys.
 */
package com.mm.android.direct.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.DeviceListActivityTest;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.ActivityUtils;
import com.mm.data.ChannelGroup;
import com.mm.data.ChannelInfo;
import com.mm.data.GroupManager;
import com.mm.data.StreamManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteScreensTest {
	private List<ChannelInfo> hall;
	private ChannelGroup group;

	@Before
	public void setUp() {
		StreamManager.getInstance().release();
		// Stores a device named Hall with three channels and returns them; the group takes the
		// first two, leaving the third for the tree to add.
		hall = DeviceListActivityTest.addDevice("Hall", 3);
		group = new ChannelGroup();
		group.setName("Fav");
		group.getChannels().put(hall.get(0).getId(), hall.get(0).getName());
		group.getChannels().put(hall.get(1).getId(), hall.get(1).getName());
		// Saving gives the group the id that later intents carry.
		GroupManager.getInstance().saveGroup(group);
	}

	@After
	public void tearDown() {
		StreamManager.getInstance().release();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void groupListCreatesOpensAndDeletesGroups() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The list fragment is hosted in a plain FragmentActivity, apart from the main screen.
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new FavoriteListFragment()).commitNow();
		ListView list = (ListView) activity.findViewById(R.id.fav_list);
		assertEquals("Fav", text(list.getAdapter().getView(0, null, list), R.id.device_item_desc));

		activity.findViewById(R.id.title_right_image).performClick();
		// The new-group dialog is a DialogActivity started with type 5; since it does not run
		// here, the test saves the Gate group itself and delivers RESULT_OK, after which the list
		// reloads to two groups.
		Intent dialog = shadowOf(activity).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(5, dialog.getIntExtra("type", 0));
		ChannelGroup added = new ChannelGroup();
		added.setName("Gate");
		GroupManager.getInstance().saveGroup(added);
		shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, null);
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(FavoriteGroupChannelActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(group.getId(), open.getIntExtra("gruopId", 0));

		// A long press on the first group shows a popup whose delete entry, once confirmed,
		// removes Fav and leaves Gate.
		list.getOnItemLongClickListener().onItemLongClick(list, list, 0, 0);
		View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		// isFastClick is called and the clock moved two seconds before the delete tap, so the tap
		// comes after that interval.
		ActivityUtils.isFastClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		popup.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Gate", GroupManager.getInstance().getGroups().get(0).getName());
	}

	@Test
	public void groupChannelsShowDeviceNamesRemoveOnLongPressAndAddThroughTree() {
		FavoriteGroupChannelActivity activity = Robolectric.buildActivity(FavoriteGroupChannelActivity.class,
				new Intent().putExtra("gruopId", group.getId())).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.fav_list);
		// Row 1 is the group's second channel, Hall's Channel 02; each row shows the device name
		// apart from the channel name.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Hall", text(row, R.id.dev_name));
		assertEquals("Channel 02", text(row, R.id.channel_name));

		// The long press at position 0 removes the first channel after confirmation, so only the
		// second channel's id remains in the stored group.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList(hall.get(1).getId()),
				Arrays.asList(GroupManager.getInstance().getGroup(group.getId()).getChannels().keySet().toArray()));

		activity.findViewById(R.id.title_right_image).performClick();
		Intent tree = shadowOf(activity).getNextStartedActivity();
		assertEquals(FavoriteTreeActivity.class.getName(), tree.getComponent().getClassName());
		assertEquals(group.getId(), tree.getIntExtra("groupId", 0));
		assertEquals("Fav", tree.getStringExtra("groupName"));
	}

	@Test
	public void treeChecksGroupChannelsAndSavesTheChoice() {
		FavoriteTreeActivity activity = Robolectric.buildActivity(FavoriteTreeActivity.class,
				new Intent().putExtra("groupId", group.getId()).putExtra("groupName", "Fav")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.tree_list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			CheckBox check = (CheckBox) row.findViewById(R.id.tree_item_check);
			// Each row adds its name plus "+" when checked, "-" when unchecked, or nothing when
			// the checkbox is hidden.
			rows.append(text(row, R.id.tree_item_name)).append(check.getVisibility() != View.VISIBLE ? ""
					: check.isChecked() ? "+" : "-").append(' ');
		}
		// Hall is the device row, without a checkbox; its channels are checked exactly where they
		// belong to the group.
		assertEquals("Hall Channel 01+ Channel 02+ Channel 03- ", rows.toString());

		// Position 1 is Channel 01 and position 3 is Channel 03, so these clicks uncheck the first
		// and check the third; after confirm the group holds Channel 02 and Channel 03 only.
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 3, 0);
		activity.findViewById(R.id.tree_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(GroupManager.getInstance().getGroup(group.getId()).getChannels().keySet()
				.containsAll(Arrays.asList(hall.get(1).getId(), hall.get(2).getId())));
		assertEquals(2, GroupManager.getInstance().getGroup(group.getId()).getChannels().size());
	}
}
