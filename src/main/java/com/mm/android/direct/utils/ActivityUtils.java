package com.mm.android.direct.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import com.mm.android.direct.file.FileHelper;

import java.io.File;

public class ActivityUtils
{
    /**
     * Two clicks closer than this count as one.
     */
    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * Recording and snapshots need at least this much free space.
     */
    private static final long MIN_FREE_SPACE = 50L * 1024 * 1024;

    private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|'";

    private static long lastClickTime;

    /**
     * True when the previous call was less than half a second ago.
     */
    public static synchronized boolean isFastClick()
    {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    public static void setViewEnabled(View view, boolean enabled)
    {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Called before super.onCreate: every screen draws its own title bar.
     */
    public static void applyActivityStyle(Activity activity)
    {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The ids of the side menu items to show; null shows them all.
     */
    public static String[] getMenuIds(Context context)
    {
        return null;
    }

    /**
     * The id of the app's push notification.
     */
    public static int getNotificationId(Context context)
    {
        return context.getPackageName().hashCode();
    }

    public static boolean isSdCardSpaceEnough()
    {
        File root = new File(FileHelper.getRootPath());
        while (root != null && !root.exists())
        {
            root = root.getParentFile();
        }
        return root != null && root.getUsableSpace() >= MIN_FREE_SPACE;
    }

    /**
     * A name must not hold the characters that file names and the stored push texts reserve.
     */
    public static boolean isValidName(String name)
    {
        for (int i = 0; i < name.length(); i++)
        {
            if (INVALID_NAME_CHARS.indexOf(name.charAt(i)) >= 0)
            {
                return false;
            }
        }
        return true;
    }
}
