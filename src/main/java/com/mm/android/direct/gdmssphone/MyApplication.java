/*
 * Keeps a static reference to the running Application, set in onCreate. It initializes
 * DeviceLoginHelper with it and holds a main-activity reference plus a shared login cache map.
 * getInstance returns null before onCreate has run.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.Application;

import com.mm.buss.login.DeviceLoginHelper;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application
{
    private static MyApplication instance;

    private Activity mainActivity;

    /**
     * A plain HashMap with no synchronization, shared by everything that calls getLoginCache.
     */
    private final Map<String, Object> loginCache = new HashMap<String, Object>();

    public static MyApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before DeviceLoginHelper.init runs, so getInstance already returns this object
        // during that call.
        instance = this;
        DeviceLoginHelper.getInstance().init(this);
    }

    public void setMainActivity(Activity activity)
    {
        mainActivity = activity;
    }

    /**
     * This program has no login screen.
     */
    public Activity getLoginActivity()
    {
        return null;
    }

    public Map<String, Object> getLoginCache()
    {
        return loginCache;
    }
}
