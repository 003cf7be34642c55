package com.mm.android.direct.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.gdmssphone.AppDefine;

/**
 * Stores a push message, unread, in the "pushMessage" preferences the way CCTVMainActivity stores
 * the one it opens (there with the read flag 1): the very first message under key "0", which seeds
 * "first" and "last", every later one under its message id (field 7), so a repeated id overwrites.
 */
public class PushMessageRecorder
{
    private static PushMessageRecorder instance;

    private PushMessageRecorder()
    {
    }

    public static synchronized PushMessageRecorder getInstance()
    {
        if (instance == null)
        {
            instance = new PushMessageRecorder();
        }
        return instance;
    }

    /**
     * Only a whole message (the nine fields, the last the read flag) is stored.
     */
    public void handleMessage(Context context, String msg)
    {
        String[] pushInfo = msg.split("::");
        if (pushInfo.length < 9)
        {
            return;
        }
        // The last field is the read flag.
        String message = msg.substring(0, msg.lastIndexOf("::")) + "::" + 0;

        SharedPreferences sp = context.getSharedPreferences(AppDefine.SharedDefine.SHSRED_PUSH_MESSAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (sp.getInt("first", -1) == -1)
        {
            editor.putString(String.valueOf(0), message);
            editor.putInt("first", 0);
            editor.putInt("last", 1);
        }
        else
        {
            editor.putString(pushInfo[7], message);
        }
        editor.commit();
    }
}
