/*
 * Keeps an ordered list of open channel ids and a parallel list of window names, with the names
 * shown in a grid. The arguments can open one named channel and then a set of ids. The title's
 * right button opens DeviceListActivity with the current ids, and a result code of 1 replaces the
 * set. The static instance points at the live fragment until it is destroyed.
 */
package com.mm.android.direct.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.UIHelper;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The live preview: one named window ("device - channel") per open channel, first the one the
 * arguments name. The add button picks the open channels in DeviceListActivity. No video is played.
 */
public class LivePreviewFragment extends BaseFragment {
	/** The preview that exists, or null. */
	public static LivePreviewFragment instance;

	/**
	 * Parallel to windowNames: index i in both lists is the same window, so every add or remove
	 * must touch both.
	 */
	private final ArrayList<Integer> openChannels = new ArrayList<Integer>();
	private final ArrayList<String> windowNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Bundle args = getArguments();
		if (args != null) {
			int channelId = args.getInt("channelId", -1);
			if (channelId != -1) {
				// This window uses textName as given, with no lookup of the channel or device.
				openWindow(channelId, args.getString("textName"));
			}
			// Applied after the named channel, so a channelId missing from gIds is closed again.
			// Example: channelId 5 with gIds [7] leaves only window 7.
			ArrayList<Integer> ids = args.getIntegerArrayList("gIds");
			if (ids != null) {
				openWindows(ids);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_preview_layout, container, false);
		view.findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.toggleMenu(LivePreviewFragment.this);
			}
		});
		view.findViewById(R.id.title_right_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DeviceListActivity.class);
				intent.putExtra("type", "multiopen");
				intent.putExtra("source", "live");
				// A copy is passed, so DeviceListActivity gets the ids as they are at the moment
				// of the click.
				intent.putIntegerArrayListExtra("openChannels", new ArrayList<Integer>(openChannels));
				startActivityForResult(intent, 1);
			}
		});
		emptyView = view.findViewById(R.id.preview_empty);
		// The adapter is backed by windowNames itself, so changes only show after
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.live_preview_window, windowNames);
		((GridView) view.findViewById(R.id.preview_grid)).setAdapter(adapter);
		// Windows opened in onCreate existed before the adapter did, so they are displayed here.
		refreshWindows();
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DeviceListActivity answers 1 with the chosen channel ids (also when a device was added there).
		if (resultCode == 1 && data != null) {
			ArrayList<Integer> ids = data.getIntegerArrayListExtra("gIds");
			if (ids != null) {
				openWindows(ids);
				refreshWindows();
			}
		}
	}

	/** The windows become exactly these channels: open ones stay in place, new ones are appended. */
	private void openWindows(List<Integer> ids) {
		// The loop walks backwards so removing index i does not shift entries not yet visited.
		// Example: open [3,5,8] with ids [8,9] removes 5, then 3, and leaves [8]; the next loop
		// appends 9, giving [8,9].
		for (int i = openChannels.size() - 1; i >= 0; i--) {
			if (!ids.contains(openChannels.get(i))) {
				openChannels.remove(i);
				windowNames.remove(i);
			}
		}
		for (Integer id : ids) {
			// A duplicate id in ids opens only one window, because the first copy is already in
			// openChannels.
			if (!openChannels.contains(id)) {
				openWindow(id, null);
			}
		}
	}

	private void openWindow(int channelId, String name) {
		// Without a name, the channel and its device are looked up. If either is unknown, no
		// window opens and nothing is reported.
		if (name == null) {
			ChannelInfo channel = ChannelManager.getInstance().getChannel(channelId);
			DeviceInfo device = DeviceManager.getInstance().getDeviceByChannelId(channelId);
			if (channel == null || device == null) {
				return;
			}
			name = device.getDeviceName() + " - " + channel.getName();
		}
		openChannels.add(channelId);
		windowNames.add(name);
	}

	private void refreshWindows() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(windowNames.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Cleared only while it still points here, so a newer preview created before this one is
		// destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
