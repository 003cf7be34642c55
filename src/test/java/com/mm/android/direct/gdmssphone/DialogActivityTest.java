/*
 * Checks DialogActivity's group-name dialog. With "type" 5 it adds a group under the entered name,
 * and with type 6 it renames the group named by "groupName", storing both through GroupManager.
 * enter() starts the activity, types a name and presses confirm, then returns the activity so a
 * test can check whether it finished or set an error on the input. A refused name leaves the
 * dialog open with an error on the field and changes nothing in storage.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mm.android.direct.pmobplus.R;
import com.mm.data.GroupManager;
import com.mm.data.StreamManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
	@After
	public void tearDown() {
		StreamManager.getInstance().release();
	}

	/**
	 * Each call builds a new activity, so the steps of a test share only the stored groups.
	 */
	private DialogActivity enter(Intent intent, String name) {
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.dialog_input)).setText(name);
		activity.findViewById(R.id.dialog_confirm).performClick();
		return activity;
	}

	@Test
	public void addsAndRenamesGroupsButRefusesAnEmptyOrTakenName() {
		// Released first so that groups left by another test class do not count in the size checks
		// below.
		StreamManager.getInstance().release();
		// A name of only spaces counts as empty: an error is set and no group is saved.
		DialogActivity empty = enter(new Intent().putExtra("type", 5), "  ");
		assertNotNull(((EditText) empty.findViewById(R.id.dialog_input)).getError());
		assertFalse(empty.isFinishing());
		assertEquals(0, GroupManager.getInstance().getGroups().size());

		DialogActivity add = enter(new Intent().putExtra("type", 5), "Hall");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		DialogActivity rename = enter(new Intent().putExtra("type", 6).putExtra("groupName", "Hall"), "Lobby");
		assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
		assertEquals(1, GroupManager.getInstance().getGroups().size());
		assertEquals("Lobby", GroupManager.getInstance().getGroups().get(0).getName());

		DialogActivity taken = enter(new Intent().putExtra("type", 5), "Lobby");
		assertNotNull(((EditText) taken.findViewById(R.id.dialog_input)).getError());
		assertFalse(taken.isFinishing());
		enter(new Intent().putExtra("type", 5), "Gates");
		// Renaming Gates to Lobby is refused because Lobby is already taken. Renaming Gates to its
		// own name below is accepted and still leaves two groups.
		assertFalse(enter(new Intent().putExtra("type", 6).putExtra("groupName", "Gates"), "Lobby").isFinishing());
		DialogActivity same = enter(new Intent().putExtra("type", 6).putExtra("groupName", "Gates"), "Gates");
		assertEquals(Activity.RESULT_OK, shadowOf(same).getResultCode());
		assertEquals(2, GroupManager.getInstance().getGroups().size());
	}
}
