/*
 * Shows a name-entry dialog whose mode comes from the intent's "type" extra. Cancel simply
 * finishes with no result. Confirm runs save, which trims the text and rejects an empty name or
 * one already used by another group. It then either renames the group that matches the old name or
 * creates a new ChannelGroup, and stores it through GroupManager.
 */
package com.mm.android.direct.gdmssphone;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.data.ChannelGroup;
import com.mm.data.GroupManager;

import java.util.List;

/**
 * Asks for a favorite group's name. "type" 5 adds a group with that name; 6 renames the group named
 * "groupName". A name that another group has is refused. Returns RESULT_OK once saved.
 */
public class DialogActivity extends BaseActivity {
	private int type;
	private String groupName;
	private EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_layout);
		// With no "type" extra the dialog falls back to adding a group.
		type = getIntent().getIntExtra("type", AppDefine.IntentValue.DIALOG_ADD_GROUP);
		groupName = getIntent().getStringExtra("groupName");

		TextView title = (TextView) findViewById(R.id.dialog_title);
		nameEdit = (EditText) findViewById(R.id.dialog_input);
		// In rename mode the field is prefilled with the current name, so confirming it unchanged
		// is allowed by the check in save.
		if (type == AppDefine.IntentValue.DIALOG_MODIFY_GROUP) {
			title.setText(R.string.fav_group_rename);
			nameEdit.setText(groupName);
		} else {
			title.setText(R.string.fav_group_add);
		}

		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Trimming makes a whitespace-only entry count as empty, and makes " A" clash with an
		// existing "A".
		String name = nameEdit.getText().toString().trim();
		if (name.length() == 0) {
			nameEdit.setError(getString(R.string.fav_group_name_empty));
			return;
		}
		List<ChannelGroup> groups = GroupManager.getInstance().getGroups();
		// Groups are handed over by name, so no two may share one
		if (!(type == AppDefine.IntentValue.DIALOG_MODIFY_GROUP && name.equals(groupName))) {
			for (ChannelGroup g : groups) {
				if (g.getName().equals(name)) {
					nameEdit.setError(getString(R.string.fav_group_name_exist));
					return;
				}
			}
		}
		// In rename mode, if no group matches groupName, group stays null. The dialog then closes
		// without RESULT_OK and nothing is saved.
		ChannelGroup group = null;
		if (type == AppDefine.IntentValue.DIALOG_MODIFY_GROUP) {
			for (ChannelGroup g : groups) {
				if (g.getName().equals(groupName)) {
					group = g;
					break;
				}
			}
		} else {
			group = new ChannelGroup();
		}
		if (group != null) {
			group.setName(name);
			GroupManager.getInstance().saveGroup(group);
			setResult(RESULT_OK);
		}
		// Runs on both paths, so the dialog closes even when nothing was saved.
		finish();
	}
}
