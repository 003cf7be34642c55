/*
 * Lists the favorite channel groups from GroupManager and handles creating, renaming, opening and
 * deleting them. onCreate captures the host activity; onCreateView loads the groups, and then
 * initViews binds them to GroupAdapter and builds a bottom popup for rename and delete. A long
 * press stores the pressed group in selectedGroup before showing the popup, and the popup's
 * actions act on that field. Add and rename open DialogActivity for a result. onActivityResult and
 * the delete confirmation refill the shared groups list in place and notify the adapter.
 */
package com.mm.android.direct.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.data.ChannelGroup;
import com.mm.data.GroupManager;
import com.mm.android.direct.utils.ActivityUtils;
import com.mm.android.direct.utils.UIHelper;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.widget.ConfirmDialog;

import java.util.List;

public class FavoriteListFragment extends BaseFragment {

	private ListView listView;
	/**
	 * This is the same list object the adapter holds once initViews runs; refreshes clear and
	 * refill it instead of reassigning it.
	 */
	private List<ChannelGroup> groups;
	private FavoriteListFragment.GroupAdapter adapter = null;
	private Activity activity;

	private PopupWindow popupWindow;

	private ChannelGroup selectedGroup;

	private void loadGroups() {
		// The list returned here becomes the one GroupAdapter shows, so this must run before
		// initViews.
		groups = GroupManager.getInstance().getGroups();
	}

	// dialogType 5: new group, 6: rename group; also used as request code
	private void openDialog(int dialogType) {
		Intent intent = new Intent();
		intent.putExtra("type", dialogType);

		// Only a rename with a group selected carries the current name under "groupName"; adding a
		// group sends only the type.
		if (dialogType == AppDefine.IntentValue.DIALOG_MODIFY_GROUP && selectedGroup != null) {
			intent.putExtra("groupName", selectedGroup.getName());
		}

		intent.setClass(activity, DialogActivity.class);
		// The dialog type doubles as the request code, and onActivityResult checks it to decide
		// whether to refresh.
		this.startActivityForResult(intent, dialogType);
	}

	private void initViews(View view) {
		ImageView imageBack = (ImageView) view
				.findViewById(R.id.title_left_image);
		imageBack.setVisibility(View.VISIBLE);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.toggleMenu(FavoriteListFragment.this);
			}
		});

		TextView title = (TextView) view.findViewById(R.id.title_center);
		title.setText(R.string.fun_favorite);

		ImageView imageCfg = (ImageView) view
				.findViewById(R.id.title_right_image);
		imageCfg.setVisibility(View.VISIBLE);
		imageCfg.setBackgroundResource(R.drawable.title_favorite_addgroup_select);
		imageCfg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDialog(AppDefine.IntentValue.DIALOG_ADD_GROUP);
			}
		});

		listView = (ListView) view.findViewById(R.id.fav_list);
		adapter = new GroupAdapter(activity, groups);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent();
				// The group id goes under "gruopId", the key FavoriteGroupChannelActivity reads.
				intent.putExtra("gruopId",
								((ChannelGroup) adapter.getItem(position)).getId());
				intent.setClass(activity, FavoriteGroupChannelActivity.class);
				FavoriteListFragment.this.startActivityForResult(intent, 1);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Stored before the popup shows, because its rename and delete handlers read
				// selectedGroup rather than a position.
				selectedGroup = (ChannelGroup) adapter.getItem(position);
				popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				// Returning true consumes the long press, so onItemClick does not also fire for
				// it.
				return true;
			}
		});

		// Runs at the end of initViews; popupWindow is null until then, and the long-click handler
		// relies on it existing.
		initPopup();
	}

	private void initPopup() {
		View popupView = View.inflate(activity, R.layout.fav_group_delete, null);
		popupWindow = new PopupWindow(popupView,
									  ViewGroup.LayoutParams.MATCH_PARENT,
									  ViewGroup.LayoutParams.WRAP_CONTENT);
		// A PopupWindow dismisses on outside touches only when it has a background drawable, so an
		// empty BitmapDrawable is set together with setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		Button renameButton = (Button) popupView.findViewById(R.id.rename);
		renameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The rename dialog opens only when ActivityUtils.isFastClick() returns false.
				if (!ActivityUtils.isFastClick()) {
					openDialog(AppDefine.IntentValue.DIALOG_MODIFY_GROUP);
				}
			}
		});

		Button deleteButton = (Button) popupView.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!ActivityUtils.isFastClick()) {
					ConfirmDialog dialog = new ConfirmDialog(activity,
							new ConfirmDialog.ConfirmListener() {

								@Override
								public void onConfirm() {
									// Deletes through GroupManager, then copies its current groups
									// into the shared list, notifies the adapter and closes the
									// popup.
									GroupManager.getInstance().deleteGroup(selectedGroup.getId());
									List<ChannelGroup> remaining = GroupManager
											.getInstance().getGroups();
									groups.clear();
									groups.addAll(remaining);
									adapter.notifyDataSetChanged();
									popupWindow.dismiss();
								}

								@Override
								public void onCancel() {
									popupWindow.dismiss();
								}

							});
					// The dialog is shown first, and its message, title and init are applied
					// afterwards; tapping outside it does not cancel it.
					dialog.show();
					dialog.setMessage(R.string.common_msg_del_confirm);
					dialog.setTitle(R.string.common_msg_title);
					dialog.init();
					dialog.setCanceledOnTouchOutside(false);
				}

			}
		});
	}

	/**
	 * Adapter over the same groups list that the fragment refreshes; getItemId is just the
	 * position.
	 */
	private class GroupAdapter extends BaseAdapter {
		class GroupViewHolder {
			ImageView iconView;
			TextView descView;
			ImageView arrowView;
			View dividerView;
		}

		private LayoutInflater inflater;
		private List<ChannelGroup> groups;

		public GroupAdapter(Context context, List<ChannelGroup> groups) {
			inflater = LayoutInflater.from(context);
			this.groups = groups;
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			// Inflated rows get their child views cached in a tag holder. The group icon is hidden
			// and the arrow shown once at inflation, and recycled rows keep those settings.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.device_item, null);
				holder = new GroupViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.descView = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.arrowView = (ImageView) convertView
						.findViewById(R.id.device_arrow);
				holder.iconView
						.setBackgroundResource(R.drawable.favorite_body_group);

				holder.iconView.setVisibility(View.GONE);
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.dividerView = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			// no divider below the last item
			if (position == getCount() - 1) {
				holder.dividerView.setVisibility(View.GONE);
			} else {
				// A recycled view may come from the old last row, so the divider is set visible
				// explicitly; with 3 groups, positions 0 and 1 show it and position 2 hides it.
				holder.dividerView.setVisibility(View.VISIBLE);
			}

			holder.descView.setText(groups.get(position).getName());
			return convertView;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favorite_group_list, container,
									 false);
		loadGroups();
		initViews(view);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the add and rename dialogs refresh the list when they return RESULT_OK; all
		// results still reach super afterwards.
		if (requestCode == AppDefine.IntentValue.DIALOG_ADD_GROUP || requestCode == AppDefine.IntentValue.DIALOG_MODIFY_GROUP) {
			if (resultCode == Activity.RESULT_OK) {
				refreshGroups();
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Also dismisses the popup, which is still open after a rename started from it.
	 */
	private void refreshGroups() {
		groups.clear();
		groups.addAll(GroupManager.getInstance().getGroups());
		adapter.notifyDataSetChanged();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Menu support is turned off and the host activity is prepared before the base onCreate
		// runs; activity is captured here for later use by initViews, initPopup and openDialog.
		super.setHasMenu(false);
		activity = getActivity();
		UIHelper.prepareActivity(activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void handleMessage(Message msg) {
	}

}
