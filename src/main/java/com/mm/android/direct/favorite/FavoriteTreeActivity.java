/*
 * Builds one flat row list from getDevices(0) and each device's channels, with every device row
 * followed by its channel rows. A set of checked channel ids is seeded from the keys of the
 * group's channel map. Tapping a row toggles its id in the set. Confirm rewrites the group's map
 * from the set and saves the group through GroupManager. An unknown group id closes the screen at
 * once.
 */
package com.mm.android.direct.favorite;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.data.ChannelGroup;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.GroupManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every device with its channels, each channel with a check box; the channels of the group
 * ("groupId") start checked. Confirm saves the checked channels as the group's channels.
 */
public class FavoriteTreeActivity extends BaseActivity {
	private ChannelGroup group;
	private final List<Row> rows = new ArrayList<Row>();
	/**
	 * Holds the ids of the checked channels. Taps never add -1, so device rows never enter the set
	 * this way.
	 */
	private final Set<Integer> checked = new HashSet<Integer>();
	private TreeAdapter adapter;

	/** A device row (channelId -1) or a channel row. */
	static class Row {
		int channelId;
		String name;

		Row(int channelId, String name) {
			this.channelId = channelId;
			this.name = name;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_tree_layout);
		group = GroupManager.getInstance().getGroup(getIntent().getIntExtra("groupId", -1));
		if (group == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.title_center)).setText(getIntent().getStringExtra("groupName"));
		// Ids in the group that no listed device has any more still enter the set. Confirm
		// therefore keeps them, because retainAll spares them.
		checked.addAll(group.getChannels().keySet());
		for (DeviceInfo d : DeviceManager.getInstance().getDevices(0)) {
			rows.add(new Row(-1, d.getDeviceName()));
			for (ChannelInfo c : ChannelManager.getInstance().getChannels(d.getId())) {
				rows.add(new Row(c.getId(), c.getName()));
			}
		}

		ListView list = (ListView) findViewById(R.id.tree_list);
		adapter = new TreeAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int channelId = rows.get(position).channelId;
				// remove returns false when the id is absent, so one call toggles it. For example,
				// if channel 7 is checked, a tap removes it and the next tap adds it back. A tap
				// on a device row only redraws.
				if (channelId != -1 && !checked.remove(channelId)) {
					checked.add(channelId);
				}
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tree_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<Integer, String> channels = group.getChannels();
				// The key set is a view of the group's map, so this drops unchecked channels from
				// the map itself. Entries still checked keep the names already stored for them.
				channels.keySet().retainAll(checked);
				for (Row row : rows) {
					// Only channels newly checked are added, and they are named after their row.
					if (checked.contains(row.channelId) && !channels.containsKey(row.channelId)) {
						channels.put(row.channelId, row.name);
					}
				}
				GroupManager.getInstance().saveGroup(group);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private class TreeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.favorite_tree_item, parent, false);
			}
			Row row = rows.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.tree_item_name);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.tree_item_check);
			name.setText(row.name);
			// Recycled rows may have been the other kind, so both branches set the typeface, the
			// padding and the check box visibility.
			if (row.channelId == -1) {
				name.setTypeface(Typeface.DEFAULT_BOLD);
				name.setPadding(0, 0, 0, 0);
				check.setVisibility(View.GONE);
			} else {
				name.setTypeface(Typeface.DEFAULT);
				name.setPadding(32, 0, 0, 0);
				check.setVisibility(View.VISIBLE);
				check.setChecked(checked.contains(row.channelId));
			}
			return convertView;
		}
	}
}
