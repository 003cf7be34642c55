package com.mm.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** A favorite group: its channels map channel id to channel name (saved back by GroupManager.saveGroup). */
public class ChannelGroup {
    private int id;
    private String name = "";
    private Map<Integer, String> channels = new LinkedHashMap<Integer, String>();

    public ChannelGroup() {
    }

    ChannelGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<Integer, String> getChannels() {
        return channels;
    }
}
