package com.mm.android.direct.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records the pages the user opens in the log.
 */
public class PageTracker
{
    private static final String TAG = "PageTracker";

    public static void onPageResume(Context context, String page)
    {
        Log.i(TAG, "page " + page);
    }
}
