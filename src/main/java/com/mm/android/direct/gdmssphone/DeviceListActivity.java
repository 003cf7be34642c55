/*
 * Shows a tree of favorite groups and devices with their channels, and lets the user either tick
 * several channels for preview or pick one channel for live view, map binding or playback.
 * loadDeviceList runs on each resume and fills three lists from the group, device and channel
 * managers: channelList holds every row, allItems holds headers and parent rows, and displayList
 * holds the rows now shown. Clicks on rows and check icons change select states, and
 * syncSameChannel and updateParentState keep those states in step across copies of a channel and
 * their parents. A choice ends with setResult, then releaseData, then finish, and DeviceAdapter
 * draws displayList.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.data.ChannelGroup;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.GroupManager;
import com.mm.data.StreamManager;
import com.mm.android.direct.devicemanager.DeviceTypeActivity;
import com.mm.android.direct.utils.ActivityUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseActivity {
	private ListView deviceList;
	private DeviceAdapter adapter;
	/**
	 * Rows currently shown, in tree order; expanding a parent inserts its children from
	 * channelList right after it.
	 */
	private ArrayList<DeviceItem> displayList = new ArrayList<DeviceItem>();
	/**
	 * Header and parent rows only, searched to find a row's parent and the row that is currently
	 * expanded.
	 */
	private ArrayList<DeviceItem> allItems = new ArrayList<DeviceItem>();
	/**
	 * Every row built by loadDeviceList: headers, parents and channels, where a channel in a
	 * favorite group appears again under its device.
	 */
	private ArrayList<DeviceItem> channelList = new ArrayList<DeviceItem>();
	/**
	 * Channel ids passed in by the caller; they set the initial ticks and block picking a channel
	 * that is already open.
	 */
	private ArrayList<Integer> openChannels;
	/**
	 * Replaced on every getView call, so it keeps only the listener of the last row drawn.
	 */
	private View.OnClickListener iconClickListener;
	private boolean startClicked = false;
	private TextView previewButton;
	/**
	 * Row last clicked; onActivityResult reads it when the date screen returns.
	 */
	private DeviceItem selectedItem;
	private String type;
	private String source;
	private LinearLayout addLayout;
	private LinearLayout startLayout;

	/**
	 * Rounds half up. At density 2.0, 10dp gives 20.5, which becomes 20px; at 1.5 it gives 15.5,
	 * which becomes 15px.
	 */
	private int dpToPx(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Returns only plain channels (channelType -1) of one device or group within one list type;
	 * typed channels never count toward a parent's state.
	 */
	private ArrayList<DeviceItem> findChannels(int deviceId, int subtype) {
		ArrayList<DeviceItem> channels = new ArrayList<DeviceItem>();
		for (DeviceItem l : channelList) {
			if (deviceId == l.getParentId() && subtype == l.getListType()
					&& l.channelType == -1)
				channels.add(l);
		}
		return channels;
	}

	/**
	 * Clears and nulls the lists so that onResume skips loading and the adapter reports zero rows;
	 * each caller finishes the activity right after, or is onDestroy.
	 */
	private void releaseData() {
		if (displayList != null) {
			displayList.clear();
			displayList = null;
			// Notified while displayList is already null, so getCount returns 0 rather than
			// reading a list that is gone.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		if (channelList != null) {
			channelList.clear();
			channelList = null;
		}
		if (allItems != null) {
			allItems.clear();
			allItems = null;
		}
		selectedItem = null;
		System.gc();
	}

	/**
	 * Same count as findChannels(...).size(), taken from the parent row's id and list type.
	 */
	private int countChannels(DeviceItem device) {
		int count = 0;
		for (DeviceItem l : channelList) {
			if (device.getId() == l.getParentId()
					&& device.getListType() == l.getListType() && l.channelType == -1)
				count++;
		}
		return count;
	}

	/**
	 * Lets only ALL_SELECTED pass down to children; a HALF_SELECTED or NO_SELECTED parent gives
	 * its children NO_SELECTED.
	 */
	private DeviceItem.SelectState selectStateOf(DeviceItem item) {
		return item.getSelectState() == DeviceItem.SelectState.ALL_SELECTED ? DeviceItem.SelectState.ALL_SELECTED
				: DeviceItem.SelectState.NO_SELECTED;
	}

	/**
	 * List type is matched as well as id, so a group row and a device row that share an id are
	 * kept apart.
	 */
	private DeviceItem findParentItem(DeviceItem l) {
		for (DeviceItem item : allItems)
			if (item.getId() == l.getParentId()
					&& item.getListType() == l.getListType())
				return item;
		return null;
	}

	/**
	 * Given one channel id, finds its device and unticks every non-parent row whose id matches any
	 * channel of that device, including the copies under favorite groups. toggleItem calls it
	 * before ticking a typed channel, so that channel is never ticked alongside others from the
	 * same device.
	 */
	private void clearDeviceChannels(int channelId) {
		DeviceInfo d = DeviceManager.getInstance().getDeviceByChannelId(channelId);
		if (d != null) {
			List<ChannelInfo> dcs = ChannelManager.getInstance().getChannels(
					d.getId());
			for (DeviceItem i : channelList) {
				for (ChannelInfo dc : dcs) {
					if (dc.getId() == i.getId() && !i.isParent()) {
						i.setSelectState(DeviceItem.SelectState.NO_SELECTED);
						syncSameChannel(i);
					}
				}
			}
		}
	}

	/**
	 * Recomputes the parent's tri-state from its plain channels after one child changed.
	 */
	private void updateParentState(DeviceItem l) {
		// 更新父级属性
		int deviceId = l.getParentId();
		DeviceItem m = findParentItem(l);
		if (m != null) {
			m.setSelectState(computeSelectState(deviceId, l.getListType()));
		}
	}

	/**
	 * Pushes a parent's new state onto its children. Plain channels always follow the parent.
	 * Typed channels follow only when the parent is not ALL_SELECTED, so a deselect clears them
	 * but a select-all leaves them unticked.
	 */
	private void propagateSelection(DeviceItem l) {
		List<DeviceItem> items = new ArrayList<DeviceItem>();
		for (DeviceItem it : channelList) {
			if (l.getId() == it.getParentId()
					&& it.getListType() == l.getListType()) {
				if (it.channelType != -1) {
					if (!isAllSelected(l)) {
						it.setSelectState(selectStateOf(l));
						items.add(it);
					}
				} else {
					it.setSelectState(selectStateOf(l));
					items.add(it);
				}
			}
		}
		// Copies of the children under other parents are updated only after every child has its
		// state, and each of those other parents is recomputed.
		for (DeviceItem it : items) {
			syncSameChannel(it);
		}
	}

	private boolean isAllSelected(DeviceItem l) {
		return l.getSelectState() == DeviceItem.SelectState.ALL_SELECTED;
	}

	/**
	 * Linear scan of the ids passed in the intent.
	 */
	private boolean isChannelOpen(int channelId) {
		for (Integer is : openChannels) {
			if (is.intValue() == channelId)
				return true;
		}
		return false;
	}

	/**
	 * Counts ticked plain channels against all of them. For 4 channels, 0 ticked gives
	 * NO_SELECTED, 2 give HALF_SELECTED and 4 give ALL_SELECTED; a parent with no plain channels
	 * gets NO_SELECTED.
	 */
	private DeviceItem.SelectState computeSelectState(int deviceId, int subtype) {
		int count = 0;
		ArrayList<DeviceItem> cs = findChannels(deviceId, subtype);
		for (DeviceItem item : cs) {
			if (item.getParentId() == deviceId && item.getListType() == subtype) {
				if (!item.isParent() && item.channelType == -1 && isAllSelected(item)) {
					count++;
				}
			}
		}
		return count == 0 ? DeviceItem.SelectState.NO_SELECTED
				: (count > 0 && count < cs.size()) ? DeviceItem.SelectState.HALF_SELECTED
						: DeviceItem.SelectState.ALL_SELECTED;
	}

	/**
	 * Runs on every resume and rebuilds all three lists. Expansion is reset, and selection is
	 * rebuilt from openChannels only, so toggles made before the activity paused are lost. Header
	 * rows have id -4. Parent rows have parent id -2 for devices and -3 for groups, and list type
	 * 0 for devices, 1 for favorites. A resume after releaseData does not call it.
	 */
	private void loadDeviceList() {
		// All three lists are rebuilt from scratch, so rows from an earlier load are dropped.
		displayList.clear();
		channelList.clear();
		allItems.clear();
		String fav = this.getResources().getString(R.string.fun_favorite);
		String dev = this.getResources().getString(R.string.fun_device);

		// The favorites header always sits at index 0 of channelList; the expand loop below relies
		// on that.
		DeviceItem favoriteIndicator = new DeviceItem(-4,
				-1, fav,
				false, true, -2,
				null, 0, false, 1, 0,
				-1);
		displayList.add(favoriteIndicator);
		channelList.add(favoriteIndicator);
		allItems.add(favoriteIndicator);

		for (ChannelGroup g : GroupManager.getInstance().getGroups()) {
			List<ChannelInfo> dcs = GroupManager.getInstance().getChannels(g);
			// Groups with no channels get no row at all.
			if (dcs.size() > 0) {
				DeviceItem device = new DeviceItem(g.getId(),
						-1, g.getName(), false, true,
						-3, null, 0, false, 1, 1,
						g.getId());
				displayList.add(device);
				channelList.add(device);
				allItems.add(device);
				// Set when at least one channel of the group was kept; typed channels are skipped
				// unless the source is "live".
				boolean open = false;
				for (ChannelInfo dc : dcs) {
					DeviceItem channel = new DeviceItem(dc.getId(),
							dc.getNum(), dc.getName(), true,
							false, g.getId(),
							g.getName(), 1, false, 1, 1,
							g.getId());
					if (isChannelOpen(dc.getId())) {
						channel.setSelectState(DeviceItem.SelectState.ALL_SELECTED);
					} else {
						channel.setSelectState(DeviceItem.SelectState.NO_SELECTED);
					}

					int channelType = dc.getType();
					if (channelType != -1) {
						if (!"live".equals(source)) {
							continue;
						}
						channel.setChannelType(channelType);
						channelList.add(channel);
					} else {
						channelList.add(channel);
					}
					open = true;
				}
				// A group whose every channel was skipped is taken out again, so no empty group
				// shows.
				if (!open) {
					displayList.remove(device);
					channelList.remove(device);
					allItems.remove(device);
				}
				// The group's state is derived from the ticks just restored from openChannels.
				device.setSelectState(computeSelectState(g.getId(),
						1));
			}
		}
		DeviceItem deviceTitle = new DeviceItem(-4,
				-1, dev,
				false, true, -2,
				null, 0, false, 1, 0,
				-1);
		displayList.add(deviceTitle);
		channelList.add(deviceTitle);
		allItems.add(deviceTitle);

		for (DeviceInfo d : DeviceManager.getInstance().getDevices(0)) {
			DeviceItem device = new DeviceItem(d.getId(),
					-1, d.getDeviceName(), false, true,
					-2, null, 0, false, 1, 0,
					-1);
			displayList.add(device);
			channelList.add(device);
			allItems.add(device);
			List<ChannelInfo> dcs = ChannelManager.getInstance()
					.getChannels(d.getId());
			// Plain channels are collected apart and appended after the typed ones, so under a
			// device typed channels come first in channelList and therefore first when expanded.
			List<DeviceItem> channels = new ArrayList<DeviceItem>();
			for (ChannelInfo dc : dcs) {
				DeviceItem channel = new DeviceItem(dc.getId(),
						dc.getNum(), dc.getName(), true,
						false, d.getId(),
						d.getDeviceName(), 1, false, 1, 0,
						-1);
				if (isChannelOpen(dc.getId())) {
					channel.setSelectState(DeviceItem.SelectState.ALL_SELECTED);
				} else {
					channel.setSelectState(DeviceItem.SelectState.NO_SELECTED);
				}

				int channelType = dc.getType();
				if (channelType != -1) {
					if ("live".equals(source)) {
						channel.setChannelType(channelType);
						channelList.add(channel);
					}
				} else {
					channels.add(channel);
				}
			}
			channelList.addAll(channels);
			device.setSelectState(computeSelectState(d.getId(),
					0));
		}

	}

	/**
	 * Collects the ids of ticked channel rows. Copies under favorite groups (list type 1) are
	 * skipped, because syncSameChannel keeps the same channel ticked under its device and counting
	 * both would count it twice.
	 */
	private ArrayList<Integer> getSelectedChannelIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (DeviceItem item : channelList) {
			if (!item.isParent()) {
				// channels listed under favorite groups are not counted
				if (isAllSelected(item)
						&& item.getListType() != 1) {
					// Guards against the same id appearing twice among device rows.
					if (!ids.contains(item.getId()))
						ids.add(item.getId());
				}
			}

		}
		return ids;
	}

	/**
	 * Toggles a channel, or a whole device or group. Before ticking, it checks the tick would keep
	 * the total within AppDefine.WINDOWCOUNT; otherwise it shows a toast and leaves the state as
	 * it was.
	 */
	private void toggleItem(DeviceItem d) {
		if (d.isChannel()) {
			if (isAllSelected(d)) {
				d.setSelectState(DeviceItem.SelectState.NO_SELECTED);
			} else {
				// A typed channel clears the rest of its device first, and the limit check that
				// follows counts after that clearing.
				if (d.channelType != -1)
					clearDeviceChannels(d.getId());
				// One more tick fits only if the count stays at or below the limit; at the limit
				// the toast shows instead.
				if (getSelectedChannelIds().size() + 1 <= AppDefine.WINDOWCOUNT) {
					d.setSelectState(DeviceItem.SelectState.ALL_SELECTED);
				} else {
					showToast(R.string.preview_atmost_open_max_camera);
				}

			}
			// Runs even when the tick was refused; recomputing then leaves the parent as it was.
			updateParentState(d);
			syncSameChannel(d);
		} else {
			if (isAllSelected(d)) {
				d.setSelectState(DeviceItem.SelectState.NO_SELECTED);
				propagateSelection(d);
			} else {
				// The plain channels not yet selected are compared with the remaining room. With
				// 250 selected, 3 of them from this device's 10, the room is 6, and 7 > 6 refuses.
				int selectedChannelCount = getSelectedChannelIds().size();
				int canSelectNumber = AppDefine.WINDOWCOUNT - selectedChannelCount;
				int allChannelNumber = countChannels(d);
				for (DeviceItem l : findChannels(d.getId(), d.getListType()))
					if (isAllSelected(l))
						allChannelNumber--;
				if (allChannelNumber <= canSelectNumber) {
					d.setSelectState(DeviceItem.SelectState.ALL_SELECTED);
					propagateSelection(d);
				} else {
					showToast(R.string.preview_atmost_open_max_camera);
				}
			}
		}
		updateStartButton();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Disables the start button and dims it to half opacity while nothing is ticked.
	 */
	private void updateStartButton() {
		if (getSelectedChannelIds().size() == 0) {
			startLayout.setEnabled(false);
			startLayout.setAlpha(0.5f);
		} else {
			startLayout.setEnabled(true);
			startLayout.setAlpha(1);
		}
		previewButton.setText(getString(R.string.dev_start_preview));
	}

	/**
	 * A channel appears once under its device and once under each favorite group that holds it;
	 * this copies the state to every other non-parent row with the same id and recomputes that
	 * row's parent.
	 */
	private void syncSameChannel(DeviceItem l) {
		for (DeviceItem m : channelList) {
			if (l != m) {
				if (l.getId() == m.getId()) {
					if (!m.isParent()) {
						m.setSelectState(l.getSelectState());
						updateParentState(m);
					}
				}
			}
		}
	}

	/**
	 * Bound to one row's check icon, so tapping the icon toggles that row without expanding or
	 * collapsing it.
	 */
	class IconClickListener implements View.OnClickListener {
		private DeviceItem item;

		public IconClickListener(DeviceItem device) {
			item = device;
		}

		@Override
		public void onClick(View v) {

			toggleItem(item);
		}
	}

	/**
	 * Handles a tap on a whole row: headers (id -4) are ignored, channels are toggled or picked,
	 * and parent rows expand or collapse with at most one open at a time.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!ActivityUtils.isFastClick()) {
				selectedItem = displayList.get(position);
				if (selectedItem.getId() != -4) {
					// Captured before this click changes any expansion, so the accordion step
					// below can close the parent that was open before.
					DeviceItem oldIndicator = null;
					for (DeviceItem l : allItems) {
						if (l.isExpanded()) {
							oldIndicator = l;
							break;
						}
					}
					if (!selectedItem.isParent()) {
						// In multiopen mode a channel tap ticks or unticks the channel instead of
						// returning it.
						if (type != null && type.equals("multiopen")) {
							toggleItem(selectedItem);
						} else {
							// A channel that the caller already has open is refused with a
							// single-button dialog, worded for map binding when type is "emap".
							for (int i : openChannels) {
								if (i == selectedItem.getId()) {
									int errorMsg;
									if (type != null && type.equals("emap")) {
										errorMsg = R.string.emap_chn_already_bind;
									} else {
										errorMsg = R.string.preview_chn_already_open;
									}
									ConfirmDialog d = new ConfirmDialog(
											DeviceListActivity.this,
											new ConfirmDialog.ConfirmListener() {

												@Override
												public void onCancel() {
												}

												@Override
												public void onConfirm() {
												}
											});
									d.show();
									d.setMessage(errorMsg);
									d.setTitle(R.string.common_msg_title);
									d.hideCancelButton();
									return;
								}
							}

							// A typed channel is refused silently if any channel linked to it is
							// already open.
							if (selectedItem.channelType != -1) {
								List<ChannelInfo> dcs = ChannelManager.getInstance().getLinkedChannels(selectedItem.getId());
								for (ChannelInfo dc : dcs) {
									if (openChannels.contains(dc.getId())) {
										return;
									}
								}
							}
							// For live and map, the picked channel goes straight back to the
							// caller with RESULT_OK.
							if ("live".equals(source)
									|| "emap".equals(source)) {
								Intent intent = new Intent();
								intent.putExtra("channelId",
										selectedItem.getId());
								intent.putExtra("channelNum",
										selectedItem.getNum());
								intent.putExtra("channelName",
										selectedItem.getName());
								intent.putExtra("deviceName",
										selectedItem.getDeviceName());
								setResult(RESULT_OK, intent);
								releaseData();
								finish();
							} else if ("playback".equals(source)
									|| "playpitcure".equals(source)) {
								boolean pic = "playpitcure".equals(source);
								Intent intent = new Intent();
								intent.putExtra("picture", pic);
								intent.setClass(DeviceListActivity.this,
										DateActivity.class);
								startActivityForResult(intent, 0);
							}
						}
						return;
					} else {
						// Collapsing removes the run of rows deeper than this parent and stops at
						// the first row at the same or a higher level.
						if (selectedItem.isExpanded()) {
							selectedItem.setExpanded(false);
							List<DeviceItem> lis = new ArrayList<DeviceItem>();
							for (int x = position + 1; x < displayList.size()
									&& selectedItem.getLevel() < displayList
											.get(x).getLevel(); x++) {
								lis.add(displayList.get(x));
							}
							displayList.removeAll(lis);
							adapter.notifyDataSetChanged();
						} else {
							selectedItem.setExpanded(true);
							int selectedChannelDepth = selectedItem.getLevel() + 1;
							// Walks backward and inserts each child at position + 1, so the
							// children end up in channelList order: C is inserted first, then B
							// before it, then A, which gives A, B, C. Stopping above 0 skips the
							// favorites header.
							for (int x = channelList.size() - 1; x > 0; x--) {
								if (selectedItem.getId() == channelList
										.get(x).getParentId()
										&& channelList.get(x).getListType() == selectedItem.getListType()) {
									// Children take the parent's level plus one; collapse uses
									// that level to find where they end.
									channelList.get(x).setLevel(selectedChannelDepth);
									channelList.get(x).setExpanded(false);
									displayList.add(position + 1,
											channelList.get(x));
								}
							}

						}

					}
					// Collapses a different parent that was expanded before this click. Its rows
					// may lie above the clicked row and shift its index, which is why the position
					// is looked up again below.
					if (oldIndicator != null) {
						if (oldIndicator.isExpanded()) {
							// old is open
							if (!oldIndicator.isChannel()) {
								if (!selectedItem.isChannel()) {
									if (oldIndicator != selectedItem) {
										oldIndicator.setExpanded(false);
										int indexOfOld = displayList
												.indexOf(oldIndicator);
										List<DeviceItem> lis = new ArrayList<DeviceItem>();
										for (int x = indexOfOld + 1; x < displayList
												.size()
												&& oldIndicator.getLevel() < displayList
														.get(x).getLevel(); x++) {

											lis.add(displayList.get(x));
										}
										displayList.removeAll(lis);

									}
								}
							}
						}

					}
					// Scrolls to the clicked row at its index after any rows were removed.
					for (DeviceItem l : displayList) {
						if (selectedItem == l) {
							deviceList.setSelection(displayList.indexOf(l));
							break;
						}
					}

					adapter.notifyDataSetInvalidated();
				}
			}
		}
	}

	private void openDeviceTypeActivity() {
		Intent intent = new Intent();
		intent.setClass(this, DeviceTypeActivity.class);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Sets up the title bar, list and bottom buttons. It runs before loadDeviceList, so
	 * channelList is still empty and selectCount is 0, which leaves start disabled until onResume
	 * calls updateStartButton.
	 */
	private void initViews() {
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setVisibility(View.INVISIBLE);
		findViewById(R.id.title_left_image).setVisibility(
				View.GONE);
		((TextView) findViewById(R.id.title_center))
				.setText(R.string.common_dev_list);

		// Both this icon and addLayout open the device type screen with request code 100.
		ImageView add = (ImageView) findViewById(R.id.title_right_image);
		add.setBackgroundResource(R.drawable.title_add_btn);
		add.setVisibility(View.VISIBLE);

		deviceList = (ListView) findViewById(R.id.list_tree);
		adapter = new DeviceAdapter(this);
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new ItemClickListener());

		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this,
						DeviceTypeActivity.class);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.activity_right,
						R.anim.activity_left);
			}
		});
		addLayout = (LinearLayout) findViewById(R.id.add_parent);
		startLayout = (LinearLayout) findViewById(R.id.start_parent);
		previewButton = (TextView) findViewById(R.id.start_preview);
		int selectCount = getSelectedChannelIds().size();
		previewButton.setText(getString(R.string.dev_start_preview));
		// Only multiopen shows the start button, and the bottom paddings are split so the add and
		// start buttons share the row.
		if (type != null && type.equals("multiopen")) {
			startLayout.setVisibility(View.VISIBLE);
			addLayout.setPadding(dpToPx(10), dpToPx(12), dpToPx(5), dpToPx(12));
			startLayout.setPadding(dpToPx(5), dpToPx(12), dpToPx(10), dpToPx(12));
			if (selectCount == 0) {
				startLayout.setEnabled(false);
				startLayout.setAlpha(0.5f);
			}
		} else {
			addLayout.setPadding(dpToPx(10), dpToPx(12), dpToPx(10), dpToPx(12));
		}
		addLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				openDeviceTypeActivity();
			}
		});
		startLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag stops a second tap from sending the result twice before the activity
				// closes.
				if (!startClicked) {
					startClicked = true;
					ArrayList<Integer> ids = getSelectedChannelIds();
					if(ids.size()==0){
						startClicked=true;
						return;
					}
					Intent d = new Intent();
					// Ticked device-channel ids go back under "gIds" with result code 1.
					d.putIntegerArrayListExtra("gIds", ids);
					setResult(1, d);
					releaseData();
					finish();
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the device type screen. Result 101 forwards that screen's data upward as
		// result code 1, the same code the start button uses; RESULT_OK means devices changed, so
		// the tree is rebuilt.
		if (requestCode == 100 && data != null) {
			if (resultCode == 101) {
				setResult(1, data);
				releaseData();
				finish();
			} else if (resultCode == RESULT_OK) {
				loadDeviceList();
				adapter.notifyDataSetChanged();
			}
		} else {
			// The other request is the date screen from a playback pick; the channel details are
			// added to the data it returned.
			if (resultCode == RESULT_OK && data != null) {
				DeviceInfo d = DeviceManager.getInstance().getDeviceByChannelId(
						selectedItem.getId());
				// The device type is sent as subType, with 1 when no device owns the channel.
				data.putExtra("subType", d != null ? d.getType() : 1);
				data.putExtra("channelId", selectedItem.getId());
				data.putExtra("channelNum", selectedItem.getNum());
				data.putExtra("channelName", selectedItem.getName());
				data.putExtra("deviceName", selectedItem.getDeviceName());
				setResult(RESULT_OK, data);
				releaseData();
				finish();
			}
		}
	}

	/**
	 * Draws displayList rows in three kinds: headers (id -4), parent rows and channel rows.
	 */
	private class DeviceAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private int arrowOpenRes = R.drawable.cameralist_rightopen_select;

		private int arrowDownRes = R.drawable.cameralist_downopen_select;

		private int cameraIconRes = R.drawable.cameralist_camera1_select;

		private int checkAllRes = R.drawable.cameralist_body_check_h;

		private int checkHalfRes = R.drawable.cameralist_body_checkhalf_n;

		private int checkNoneRes = R.drawable.cameralist_body_check_n;

		public DeviceAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Zero rows once releaseData has nulled the list.
			return displayList == null ? 0 : displayList.size();
		}

		/**
		 * Clicks read displayList by position directly, so getItem and getItemId carry no data.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Row views are reused across the three kinds, so visibility, colour and padding are reset
		 * before the settings for each kind are applied.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_device_item, null);

				holder = new ViewHolder();
				holder.rootLayout = (RelativeLayout) convertView
						.findViewById(R.id.root);
				holder.marginIcon = (ImageView) convertView
						.findViewById(R.id.device_magin);
				holder.arrowIcon = (ImageView) convertView
						.findViewById(R.id.device_arrow);
				holder.descView = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.descExView = (TextView) convertView
						.findViewById(R.id.device_item_desc_ex);
				holder.lineView = convertView.findViewById(R.id.line);
				holder.dividerView = convertView.findViewById(R.id.devider);
				holder.leftBlock = convertView.findViewById(R.id.block_left);
				holder.rightBlock = convertView.findViewById(R.id.block_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DeviceItem l = displayList.get(position);
			holder.descView.setText(l.getName());

			iconClickListener = new IconClickListener(l);
			holder.iconView.setOnClickListener(iconClickListener);

			holder.marginIcon.setVisibility(View.GONE);
			holder.arrowIcon.setVisibility(View.VISIBLE);
			holder.arrowIcon.setPadding(0, holder.arrowIcon.getPaddingTop(), 0,
					holder.arrowIcon.getPaddingBottom());
			holder.iconView.setVisibility(View.VISIBLE);
			holder.descView.setTextColor(getResources().getColorStateList(
					R.color.camerlist_text_selector));

			holder.descExView.setVisibility(View.GONE);

			int paddingTop = getResources().getDimensionPixelOffset(
					R.dimen.device_item_top_padding);
			int paddingLeft = getResources().getDimensionPixelOffset(
					R.dimen.device_item_left_padding);
			// Headers show only white, half-indented text with no icons, blocks or divider.
			if (l.getId() == -4) {
				holder.arrowIcon.setVisibility(View.GONE);
				holder.descView.setText(l.getName());
				holder.descView.setTextColor(Color.WHITE);
				holder.descView.setPadding(paddingLeft / 2, 0, 0, 0);
				holder.iconView.setVisibility(View.GONE);
				holder.leftBlock.setVisibility(View.GONE);
				holder.rightBlock.setVisibility(View.GONE);
				holder.rootLayout.setBackgroundResource(R.color.transparent);
				holder.dividerView.setVisibility(View.GONE);

			} else {
				holder.lineView.setVisibility(View.GONE);
				holder.leftBlock.setVisibility(View.VISIBLE);
				holder.rightBlock.setVisibility(View.VISIBLE);
				// Parent rows show a check icon only in multiopen mode; an expanded row gets a
				// down arrow and a top-rounded background with no divider, so its channels appear
				// joined beneath it.
				if (!l.isChannel()) {
					if (type != null && type.equals("multiopen"))
						holder.iconView.setVisibility(View.VISIBLE);
					else
						holder.iconView.setVisibility(View.GONE);
					if (l.isExpanded()) {
						holder.arrowIcon.setBackgroundResource(arrowDownRes);
						holder.rootLayout
								.setBackgroundResource(R.drawable.common_gray_top_selector);
						holder.dividerView.setVisibility(View.GONE);
					} else {
						holder.arrowIcon.setBackgroundResource(arrowOpenRes);
						holder.rootLayout
								.setBackgroundResource(R.drawable.common_gray_rectangle_selector);
						holder.dividerView.setVisibility(View.VISIBLE);
					}
				} else {
					if (type != null && type.equals("multiopen"))
						holder.iconView.setVisibility(View.VISIBLE);
					else
						holder.iconView.setVisibility(View.GONE);
					// INVISIBLE rather than GONE keeps the margin's space, which indents channel
					// rows under their parent.
					holder.marginIcon.setVisibility(View.INVISIBLE);
					holder.arrowIcon.setBackgroundResource(cameraIconRes);
					holder.arrowIcon.setVisibility(View.GONE);
					DeviceInfo d = DeviceManager.getInstance().getDeviceByChannelId(
							l.getId());
					Log.e("l.getNum()", l.getNum() + "");
					// Every channel but the last gets the middle background. With 4 channels,
					// numbers 0 to 2 are middle rows and number 3 gets the bottom background and
					// divider. A channel whose device is gone gets the bottom one.
					if (d != null && d.getChannelCount() - 1 > l.getNum()) {
						holder.rootLayout
								.setBackgroundResource(R.drawable.common_gray_center_selector);
						holder.dividerView.setVisibility(View.GONE);
					} else {
						holder.rootLayout
								.setBackgroundResource(R.drawable.common_gray_bottom_selector);
						holder.dividerView.setVisibility(View.VISIBLE);
					}
					// A channel under a favorite group shows its device name as a second line.
					if (l.getListType() == 1 && d != null) {
						holder.descExView.setVisibility(View.VISIBLE);
						holder.descExView.setText(d.getDeviceName());
					}
				}
				// The check image follows the tri-state that toggleItem and computeSelectState
				// keep.
				switch (l.getSelectState()) {
				case ALL_SELECTED:
					holder.iconView.setBackgroundResource(checkAllRes);
					break;
				case HALF_SELECTED:
					holder.iconView.setBackgroundResource(checkHalfRes);
					break;
				case NO_SELECTED:
					holder.iconView.setBackgroundResource(checkNoneRes);
					break;
				default:
					holder.iconView.setBackgroundResource(checkNoneRes);
					break;
				}
			}

			return convertView;
		}

	}

	/**
	 * Stored as each inflated row's tag, so each row view looks up its children once.
	 */
	class ViewHolder {
		ImageView marginIcon, arrowIcon, iconView;
		TextView descView, descExView;
		View lineView;
		View dividerView,leftBlock,rightBlock;
		RelativeLayout rootLayout;
	}

	/**
	 * Builds no rows; onResume runs next and calls loadDeviceList.
	 */
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.device_channel_list);
		getWindow().setBackgroundDrawable(null);

		Intent i = getIntent();
		openChannels = i.getIntegerArrayListExtra("openChannels");
		// "multiopen" turns on check boxes and the start button; "emap" changes the already-open
		// message. source picks what a single pick returns.
		type = i.getStringExtra("type");
		source = i.getStringExtra("source");
		initViews();
	}

	protected void onDestroy() {
		// Releases the stream manager's state before dropping the list data.
		StreamManager.getInstance().release();
		releaseData();
		super.onDestroy();
		System.gc();
	}

	protected void onResume() {
		// A result that released the data and finished leaves nothing to load.
		if (displayList != null) {
			loadDeviceList();
			updateStartButton();
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
		super.onResume();
	}
}
