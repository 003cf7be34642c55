package com.mm.android.direct.c2dm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mm.android.direct.push.PushFragment;

/**
 * Hands a push message to the push page when one is on screen; the page puts it on top.
 */
public class PushMessageHandler
{
    private static PushMessageHandler instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushMessageHandler()
    {
    }

    public static synchronized PushMessageHandler getInstance()
    {
        if (instance == null)
        {
            instance = new PushMessageHandler();
        }
        return instance;
    }

    /**
     * Called on the push service's worker thread; the page is reached on the main thread.
     */
    public void handleMessage(Context context, final String msg)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                PushFragment fragment = PushFragment.instance;
                if (fragment != null)
                {
                    fragment.addPushMessage(msg);
                }
            }
        });
    }
}
