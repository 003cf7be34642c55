/*
 * Forwards a debug message, with an optional throwable, to Android's Log.
 */
package com.mm.android.dahua.utility;

import android.util.Log;

public class LogHelper
{
    public static void d(String tag, String msg, Throwable tr)
    {
        Log.d(tag, msg, tr);
    }
}
