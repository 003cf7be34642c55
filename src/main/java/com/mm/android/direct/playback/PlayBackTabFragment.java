/*
 * Hosts the playback screen: a title bar with a menu button, a manage button and two tabs that
 * swap a child fragment between a video list and a picture list. onCreate marks a pending first
 * show, onCreateView inflates the layout and routes every button through one click listener, and
 * the first onResume then loads the video tab. The child fragment created last is kept so activity
 * results can be forwarded to it. The top bar is hidden in landscape, both when the view is built
 * and on configuration changes.
 */
package com.mm.android.direct.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.controller.PlaybackController;
import com.mm.android.direct.utils.UIHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.widget.WidgetConfig;

public class PlayBackTabFragment extends BaseFragment{

	private View rootView;
	private Button titleBackButton;
	private Button titleSelectButton;
	private Button videoTagButton;
	private Button photoTagButton;
	private Button manageButton;
	/**
	 * Holds the child fragment from the latest showVideoList or showPictureList call; it is null
	 * until the first resume, and then onActivityResult forwards nothing.
	 */
	Fragment currentFragment;
	
	private TextView titleText;

	/**
	 * Static, so the controller passed to setPlaybackController is shared by every instance; the
	 * manage button does nothing while it is null.
	 */
	private static PlaybackController controller;
	// Set in onCreate so the video list is shown on the first resume
	private boolean resumePending = false;

	private RelativeLayout topBar;

	public static void setPlaybackController(PlaybackController v){controller = v;}

	/**
	 * A click on a tab that is already selected matches no branch, so the child fragment is
	 * rebuilt only when the tab actually changes.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (titleBackButton == v) {
				UIHelper.toggleMenu(PlayBackTabFragment.this);
			}else if(manageButton == v){
				if(controller != null)controller.onManageClicked();
			}else if(videoTagButton == v && videoTagButton.isSelected() == false){
				showVideoList();
			}else if(photoTagButton == v && photoTagButton.isSelected() == false){
				// These visibilities are set only on the switch to pictures; showVideoList leaves
				// them as they are.
				titleSelectButton.setVisibility(View.GONE);
				titleBackButton.setVisibility(View.VISIBLE);
				showPictureList();
			}
		}
	};
	
	private void initViews() {
		topBar = (RelativeLayout)rootView.findViewById(R.id.localfile_top);
		titleBackButton = (Button) rootView.findViewById(R.id.title_back);
		titleSelectButton = (Button) rootView.findViewById(R.id.title_select);
		videoTagButton = (Button) rootView.findViewById(R.id.tag_video);
		photoTagButton = (Button) rootView.findViewById(R.id.tag_photo);

		manageButton = (Button)rootView.findViewById(R.id.manage);
		manageButton.setBackgroundResource(R.drawable.title_dev_list_btn);
		
		manageButton.setOnClickListener(tabClickListener);
		titleBackButton.setOnClickListener(tabClickListener);
		videoTagButton.setOnClickListener(tabClickListener);
		photoTagButton.setOnClickListener(tabClickListener);
		
		titleText = (TextView)rootView.findViewById(R.id.title_text);
		titleText.setText(getResources().getString(R.string.fun_playback));

		// Orientation is judged here from pixel dimensions because no Configuration object is at
		// hand: for example, 1920x1080 has width greater than height, so the bar is hidden. The
		// density is also published to WidgetConfig.
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		WidgetConfig.density=dm.density;
		if(screenWidth > screenHeight){
			topBar.setVisibility(View.GONE);
		}else{
			topBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Marks the video tab selected and shows manage, then replaces whatever sits in the content
	 * area with a new PlaybackFragment.
	 */
	private void showVideoList() {
		manageButton.setVisibility(View.VISIBLE);
		videoTagButton.setSelected(true);
		photoTagButton.setSelected(false);
		
		currentFragment = new PlaybackFragment();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, currentFragment);
		transaction.commit();
	}

	/**
	 * Mirrors showVideoList, but hides the manage button and loads a new PlaybackPictureFragment.
	 */
	private void showPictureList() {
		manageButton.setVisibility(View.GONE);
		videoTagButton.setSelected(false);
		photoTagButton.setSelected(true);
		
		currentFragment = new PlaybackPictureFragment();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, currentFragment);
		transaction.commit();
	}

	@Override
	public void handleMessage(Message msg){

	}
	
	/**
	 * Results are passed on to the current child according to its type; a null current fragment or
	 * any other type receives nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentFragment instanceof PlaybackFragment) {
			((PlaybackFragment)currentFragment).onActivityResult(requestCode, resultCode, data);
			
		} else if (currentFragment instanceof PlaybackPictureFragment) {
			((PlaybackPictureFragment)currentFragment).onActivityResult(requestCode, resultCode, data);
			
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			topBar.setVisibility(View.GONE);
		} else {
			topBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
		
		// Only onCreate sets this flag, so a view that is rebuilt without the fragment being
		// recreated does not reload the list.
		resumePending = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.localfile_grid, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroy(){
		System.out.println("jdoe...ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED");
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The first resume after onCreate shows the video tab and clears the flag, so later
		// resumes keep whichever tab is selected.
		if (resumePending) {
			showVideoList();
			resumePending = false;
		}
	}
}
