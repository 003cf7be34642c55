package com.mm.android.direct.push;

import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.direct.gdmssphone.AppDefine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subscribes a logged-in device to push its alarms to this phone.
 */
public class PushManager
{
    private static PushManager instance;

    private PushManager()
    {
    }

    public static synchronized PushManager getInstance()
    {
        if (instance == null)
        {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * The phone's push token.
     */
    public String getRegisterId(Context context)
    {
        return FirebaseInstanceId.getInstance().d();
    }

    /**
     * The events a recorder is subscribed for, each for all channels (an empty channel list).
     */
    public HashMap<String, ArrayList<Integer>> getTags()
    {
        HashMap<String, ArrayList<Integer>> tags = new HashMap<String, ArrayList<Integer>>();
        for (String event : new String[] { AppDefine.PUSH_TYPE_VIDEO_MOTION, AppDefine.PUSH_TYPE_VIDEO_BLIND,
                AppDefine.PUSH_TYPE_FACE_DETECTION, AppDefine.PUSH_TYPE_ALARM_LOCAL, AppDefine.PUSH_TYPE_STORAGE_NOT_EXIST,
                AppDefine.PUSH_TYPE_STORAGE_LOW_SPACE, AppDefine.PUSH_TYPE_STORAGE_FAILURE })
        {
            tags.put(event, new ArrayList<Integer>());
        }
        return tags;
    }

    /**
     * Adds the token to the device's push list. The device (the SDK stand-in) takes no event
     * filter, user or password beyond the login, nor package or user data.
     */
    public boolean subscribe(long loginHandle, String registerId, String packageName, long userData,
            HashMap<String, ArrayList<Integer>> tags, String user, String password)
    {
        return INetSDK.SubscribePush(loginHandle, registerId, true, 5000);
    }
}
