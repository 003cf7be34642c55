package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.data.AlarmBoxDevice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The alarm box (device kind 2) after its login (no screen of this program reaches it).
 */
public class AlarmBoxManager
{
    /**
     * The devices the logged-in box reports: the box itself, with the channel count its login gave.
     */
    public static ArrayList<AlarmBoxDevice> getAlarmBoxDevices(Context context, LoginHandle loginHandle, AlarmBoxDevice box)
    {
        ArrayList<AlarmBoxDevice> devices = new ArrayList<AlarmBoxDevice>();
        if (loginHandle.handle == 0)
        {
            return devices;
        }
        box.setChannelCount(loginHandle.channelNumber);
        devices.add(box);
        return devices;
    }

    /**
     * The events an alarm box is subscribed for: its alarm inputs, all of them.
     */
    public static HashMap<String, ArrayList<Integer>> getAlarmTags()
    {
        HashMap<String, ArrayList<Integer>> tags = new HashMap<String, ArrayList<Integer>>();
        tags.put(AppDefine.PUSH_TYPE_ALARM_LOCAL, new ArrayList<Integer>());
        return tags;
    }
}
