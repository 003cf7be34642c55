/*
 * Turns a "::"-separated push message into a system notification. The fourth field decides between
 * the unanswered-call path and the playback path. The device text becomes the title and the event
 * becomes the text. One shared instance is created on first use, and it keeps no state between
 * messages.
 */
package com.mm.android.direct.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utils.ActivityUtils;

/**
 * Posts the notification of a push message. Tapping it opens CCTVMainActivity with the extras its
 * onCreate and onNewIntent read: "type" true, "msg", "pushType", and "NoAnswerCall" for an
 * unanswered door call. A newer push replaces the notification.
 */
public class PushMessageNotifier
{
    private static final String CHANNEL_ID = "push";

    private static PushMessageNotifier instance;

    private PushMessageNotifier()
    {
    }

    public static synchronized PushMessageNotifier getInstance()
    {
        if (instance == null)
        {
            instance = new PushMessageNotifier();
        }
        return instance;
    }

    public void handleMessage(Context context, String msg)
    {
        String[] fields = msg.split("::");
        // Index 3 is the event field. It picks the call or playback extras below and is shown as
        // the notification text.
        String event = PushFragment.field(fields, 3);
        boolean noAnswerCall = AppDefine.PUSH_TYPE_NOANSWER_CALL.equals(event);

        Intent intent = new Intent(context, CCTVMainActivity.class);
        intent.putExtra(AppDefine.IntentKey.TYPE, true);
        intent.putExtra(AppDefine.IntentKey.PUSH_PUSH_MSG, msg);
        // An alarm leads to the playback of its recording; an unanswered call needs no storage.
        intent.putExtra(AppDefine.IntentKey.PUSH_PUSH_TYPE, noAnswerCall ? AppDefine.PUSH_NOANSWER_CALL : AppDefine.PUSH_PLAYBACK_VIDEO);
        if (noAnswerCall)
        {
            intent.putExtra(AppDefine.IntentKey.PUSH_IS_VTO, true);
        }
        // Request code 0 and the same target make every push reuse one PendingIntent, and
        // FLAG_UPDATE_CURRENT puts the newest message's extras into it. FLAG_IMMUTABLE is the
        // mutability flag that apps targeting Android 12 or newer must state.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a notification must name a channel. Creating a channel with an id that
        // already exists keeps the existing channel, so doing it on every push is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.fun_push), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(context);
        }
        String device = PushFragment.deviceText(fields);
        // With no device text the title falls back to the app name, and with an empty event field
        // the text falls back to the whole raw message.
        builder.setSmallIcon(R.drawable.menu_push)
                .setContentTitle(device.length() > 0 ? device : context.getString(R.string.app_name))
                .setContentText(event.length() > 0 ? event : msg)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(ActivityUtils.getNotificationId(context), builder.build());
    }
}
