package com.mm.android.direct.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.controller.PlaybackController;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The video tab of PlayBackTabFragment. Its manage button picks a channel and a start time through
 * DeviceListActivity; the choice (device, channel, start time) is shown. No video is played.
 */
public class PlaybackFragment extends BaseFragment implements PlaybackController {
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlayBackTabFragment.setPlaybackController(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.playback_record_layout, container, false);
		// The tab's manage button chooses here.
		rootView.findViewById(R.id.playback_choose).setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onManageClicked() {
		startChoice(this, "playback");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null && rootView != null) {
			showChoice(rootView, data);
		}
	}

	/**
	 * Started from the tab fragment, whose onActivityResult hands the answer to the tab shown.
	 */
	public static void startChoice(Fragment tab, String source) {
		Intent intent = new Intent(tab.getActivity(), DeviceListActivity.class);
		intent.putExtra("source", source);
		intent.putIntegerArrayListExtra("openChannels", new ArrayList<Integer>());
		tab.getParentFragment().startActivityForResult(intent, 2);
	}

	/** Shows DeviceListActivity's answer: the channel's device, the channel and the start time. */
	public static void showChoice(View root, Intent data) {
		DeviceInfo device = DeviceManager.getInstance().getDeviceByChannelId(
				data.getIntExtra("channelId", -1));
		String deviceName = device != null ? device.getDeviceName() : data.getStringExtra("deviceName");
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(
				new Date(data.getLongExtra(AppDefine.PlayerFlagDefine.RECORD_START_TIME, 0)));
		((TextView) root.findViewById(R.id.playback_device)).setText(
				root.getResources().getString(R.string.playback_device_label, deviceName));
		((TextView) root.findViewById(R.id.playback_channel)).setText(
				root.getResources().getString(R.string.playback_channel_label, data.getStringExtra("channelName")));
		((TextView) root.findViewById(R.id.playback_time)).setText(
				root.getResources().getString(R.string.playback_time_label, time));
	}
}
