/*
 * Builds a ListDialog over three SelectableItems with the first one checked, then clicks the third
 * row. It checks that the listener receives that item, that it becomes the only checked item and
 * that the dialog closes.
 */
package com.mm.android.direct.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.mm.android.direct.commonSpinner.SelectableItem;
import com.mm.android.direct.pmobplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {
	@Test
	public void choosingAnItemReportsItAndLeavesOnlyItChecked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<SelectableItem> items = new ArrayList<SelectableItem>();
		for (int i = 0; i < 3; i++) {
			items.add(new SelectableItem("stream" + i, i));
		}
		items.get(0).setChecked(true);
		// A one-element array lets the lambda record the chosen item; a plain local could not be
		// assigned from inside the lambda.
		final SelectableItem[] chosen = new SelectableItem[1];
		ListDialog dialog = new ListDialog.ListDialogBuilder(activity).setTitle("Preview")
				.setItems(items).setListener(item -> chosen[0] = item).create();
		dialog.show();
		// Lets the dialog's list lay out its rows so that getChildAt(2) returns a view.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) dialog.findViewById(R.id.listItem);
		// Position and id are both 2, the third item.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertSame(items.get(2), chosen[0]);
		assertFalse(items.get(0).isChecked());
		assertFalse(items.get(1).isChecked());
		assertEquals(true, items.get(2).isChecked());
		assertFalse(dialog.isShowing());
	}
}
