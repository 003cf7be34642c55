/*
 * Keeps channel groups in the groups table, one row per group with a name and a comma-separated
 * list of channel ids. Loading a group resolves each listed id through ChannelManager and keeps
 * only channels that still exist. An id whose channel is gone disappears from the loaded group but
 * stays in the stored row until the group is saved again. Saving writes the keys of the group's
 * channel map back as the list.
 */
package com.mm.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** The "groups" table: favorite groups whose channelMap holds their channel ids, comma-separated. */
public class GroupManager {
    private static GroupManager instance;

    private GroupManager() {
    }

    public static synchronized GroupManager getInstance() {
        if (instance == null)
            instance = new GroupManager();
        return instance;
    }

    private SQLiteDatabase database() {
        return StreamManager.getInstance().getDatabase();
    }

    private List<ChannelGroup> query(String selection, String[] selectionArgs) {
        List<ChannelGroup> groups = new ArrayList<ChannelGroup>();
        // The columns are read by position 0, 1 and 2 below, so this projection order must stay as
        // it is.
        Cursor cursor = database().query("groups", new String[]{"id", "name", "channelMap"}, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            ChannelGroup group = new ChannelGroup(cursor.getInt(0), cursor.getString(1));
            String channelMap = cursor.getString(2);
            // A null or empty map gives a group with no channels. Splitting "" would yield one
            // empty entry, and Integer.parseInt would throw NumberFormatException on it. Any
            // non-numeric entry in the list throws the same way.
            if (!TextUtils.isEmpty(channelMap)) {
                for (String channelId : channelMap.split(",")) {
                    ChannelInfo channel = ChannelManager.getInstance().getChannel(Integer.parseInt(channelId));
                    // An id whose channel no longer exists is skipped. Each id costs one database
                    // lookup.
                    if (channel != null)
                        group.getChannels().put(channel.getId(), channel.getName());
                }
            }
            groups.add(group);
        }
        cursor.close();
        return groups;
    }

    public List<ChannelGroup> getGroups() {
        return query(null, null);
    }

    public ChannelGroup getGroup(int id) {
        List<ChannelGroup> groups = query("id=?", new String[]{String.valueOf(id)});
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** Stores the group's name and channels; a new group (id 0) is inserted and gets its id. */
    public void saveGroup(ChannelGroup group) {
        ContentValues values = new ContentValues();
        values.put("name", group.getName());
        // The ids are joined in the key order of the group's map. An empty map stores "", which
        // query reads back as a group with no channels.
        values.put("channelMap", TextUtils.join(",", group.getChannels().keySet()));
        // Id 0 marks an unsaved group. The rowid returned by insert becomes its id, and if the
        // insert fails that id is -1.
        if (group.getId() == 0)
            group.setId((int) database().insert("groups", null, values));
        else
            database().update("groups", values, "id=?", new String[]{String.valueOf(group.getId())});
    }

    public void deleteGroup(int id) {
        database().delete("groups", "id=?", new String[]{String.valueOf(id)});
    }

    /** The group's channels that still exist. */
    public List<ChannelInfo> getChannels(ChannelGroup group) {
        List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        // Does one database lookup per channel id and drops ids whose channel is gone.
        for (Integer channelId : group.getChannels().keySet()) {
            ChannelInfo channel = ChannelManager.getInstance().getChannel(channelId);
            if (channel != null)
                channels.add(channel);
        }
        return channels;
    }
}
