/*
 * Reuses PlaybackFragment's static helpers. The choose button calls startChoice with source
 * "playpitcure", which opens DeviceListActivity from the parent fragment with request code 2. The
 * answer that reaches onActivityResult is shown through showChoice.
 */
package com.mm.android.direct.playbackimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.pmobplus.R;

/**
 * The picture tab of PlayBackTabFragment: its choose button picks a channel and a start time through
 * DeviceListActivity ("playpitcure"); the choice is shown.
 */
public class PlaybackPictureFragment extends BaseFragment {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.playback_record_layout, container, false);
		rootView.findViewById(R.id.playback_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The source string is passed to DeviceListActivity exactly as written.
				PlaybackFragment.startChoice(PlaybackPictureFragment.this, "playpitcure");
			}
		});
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any RESULT_OK with data is shown. Before
		// onCreateView, rootView is null and the answer is dropped.
		if (resultCode == Activity.RESULT_OK && data != null && rootView != null) {
			PlaybackFragment.showChoice(rootView, data);
		}
	}
}
