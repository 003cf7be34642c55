/*
 * Shows the channels stored in one favorite channel group and lets the user remove them or add
 * more. onCreate reads the group id from the intent, loadChannels copies the group's channel map
 * into the channels list, and initViews builds the title bar and binds that list to
 * ChannelAdapter. The adapter holds the same list object, so every reload clears and refills it in
 * place and then calls notifyDataSetChanged. The list must be filled before initViews runs,
 * because initViews reads group for the title.
 */
package com.mm.android.direct.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.data.ChannelGroup;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.GroupManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavoriteGroupChannelActivity extends BaseActivity {
    private ChannelAdapter adapter;
    /**
     * Created once and never reassigned, because ChannelAdapter keeps this same reference; reloads
     * therefore have to change its contents rather than replace it.
     */
    private List<ChannelItem> channels = new ArrayList<ChannelItem>();
    private int groupId;
    private ChannelGroup group;
    private ListView channelList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_channel_list);
        // Reads the extra under the key "gruopId", which is the key FavoriteListFragment writes;
        // if the extra is absent the id falls back to 1.
        groupId = this.getIntent().getIntExtra("gruopId", 1);
        // Must run before initViews, which reads group for the title and hands channels to the
        // adapter.
        loadChannels();
        initViews();
    }
    
    private void loadChannels() {
        // Fetched again on every load, so a reload after FavoriteTreeActivity returns sees the
        // group as GroupManager now holds it; a null group leaves the list empty.
        group = GroupManager.getInstance().getGroup(groupId);
        channels.clear();
        if (group != null) {
            // Each map entry becomes one row, keyed by channel id, in the map's iteration order.
            Iterator<Map.Entry<Integer, String>> iterator = group.getChannels().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();
                channels.add(new ChannelItem(entry.getKey(), entry.getValue()));
            }
        }
    }
    
    // [0] = device name, [1] = channel name
    private String[] getChannelNames(int id) {
        // A slot stays null when its lookup fails, e.g. a channel id with no matching device gives
        // {null, channel name}.
        String[] s = new String[2];
        ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(id);
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceByChannelId(id);
        if (deviceInfo != null) {
            s[0] = deviceInfo.getDeviceName();
        }
        
        if (channelInfo != null) {
            s[1] = channelInfo.getName();
        }
        return s;
    }
    
    private void initViews() {
        ImageView imageBack = (ImageView) findViewById(R.id.title_left_image);
        imageBack.setVisibility(View.VISIBLE);
        imageBack.setBackgroundResource(R.drawable.title_btn_back);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports RESULT_OK to the caller on back, whether or not anything was changed.
                FavoriteGroupChannelActivity.this.setResult(RESULT_OK);
                FavoriteGroupChannelActivity.this.finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(group.getName());
        
        ImageView imageCfg = (ImageView) findViewById(R.id.title_right_image);
        imageCfg.setVisibility(View.VISIBLE);
        imageCfg.setBackgroundResource(R.drawable.title_favorite_addcamera_select);
        imageCfg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Hands the group id and name to FavoriteTreeActivity; onActivityResult reloads
                // the list when it comes back with RESULT_OK.
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupName", group.getName());
                intent.setClass(FavoriteGroupChannelActivity.this, FavoriteTreeActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        
        channelList = (ListView) findViewById(R.id.fav_list);
        adapter = new ChannelAdapter(getApplicationContext(), channels);
        channelList.setAdapter(adapter);
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Captured as a final before the dialog opens, so the confirm callback removes the
                // channel that was actually pressed.
                final int channelId = ((ChannelItem) adapter.getItem(position)).getChannelId();
                ConfirmDialog dialog = new ConfirmDialog(FavoriteGroupChannelActivity.this, new ConfirmDialog.ConfirmListener() {
            
                    @Override
                    public void onConfirm() {                
                        // getChannels() is a map, so the int is boxed and removed by key (the
                        // channel id), not by list position; the group is then saved and the list
                        // rebuilt from GroupManager.
                        group.getChannels().remove(channelId);
                        GroupManager.getInstance().saveGroup(group);
                        loadChannels();
                        adapter.notifyDataSetChanged();
                    }
            
                    @Override
                    public void onCancel() {
                    }
                    
                });
                dialog.setTitle(R.string.common_msg_title);
                dialog.setMessage(R.string.common_msg_del_confirm);
                dialog.init();
                dialog.show();
                // Returning true consumes the long press.
                return true;
            }
        });
    }
    
    /**
     * One row: the channel id used for lookups and the name string taken from the group's map.
     */
    class ChannelItem {
        public ChannelItem(int id, String name) {
            channelId = id;
            channelName = name;
        }
        private int channelId;
        private String channelName;
        public int getChannelId() {
            return channelId;
        }
    }
    
    private class ChannelAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ChannelItem> channels;
        
        class ChannelViewHolder {
            ImageView iconView;
            TextView deviceNameView;
            TextView channelNameView;
        }
        
        public ChannelAdapter(Context context, List<ChannelItem> list)  {
            inflater = LayoutInflater.from(context);
            channels = list;
        } 

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the row's channel is reached through getItem instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelViewHolder holder;
            // A fresh row is inflated and its child views cached in the tag once; recycled rows
            // reuse the cached views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.favorite_channel_item, null);
                holder = new ChannelViewHolder();
                holder.channelNameView = (TextView) convertView.findViewById(R.id.channel_name);
                holder.deviceNameView = (TextView) convertView.findViewById(R.id.dev_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.channel_icon);
                convertView.setTag(holder);
            } else {
                holder = (ChannelViewHolder) convertView.getTag();
            }
            
            // Device and channel names are looked up from DeviceManager and ChannelManager by
            // channel id on each bind.
            String[] s = getChannelNames(channels.get(position).getChannelId());
            holder.deviceNameView.setText(s[0]);
            holder.channelNameView.setText(s[1]);
            // The icon is hidden for every row.
            holder.iconView.setVisibility(View.GONE);
            return convertView;
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, reloads the group's channels.
        if (resultCode == RESULT_OK) {
            loadChannels();
            adapter.notifyDataSetChanged();
        }
    }
}
