package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;

/**
 * Called when smart config has added an alarm box. This program has no alarm-box screen to tell,
 * so the addition is only logged.
 */
public class BoxManagerHelper
{
    public static void onBoxAdded(Context context)
    {
        LogHelper.d("alarmbox", "alarm box added", null);
    }
}
