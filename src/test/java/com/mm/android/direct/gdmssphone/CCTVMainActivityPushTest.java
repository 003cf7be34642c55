/*
 * Sends push and VIP intents to a running CCTVMainActivity through newIntent and inspects the
 * arguments of the fragment it then shows, along with messages stored in the pushMessage
 * preferences. Push intents carry a type flag, the raw message and a push type. Whether the push
 * page opens at once or only after an SD-card check depends on the event. Messages are stored
 * first under key "0", then under their id.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.mm.android.direct.c2dm.PushMessageNotifier;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CCTVMainActivityPushTest
{
    private ActivityController<CCTVMainActivity> controller;

    private SharedPreferences sp;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
    }

    /**
     * Builds a message with the event as fourth field, the time as fifth, device Shop and channel
     * Door, the id as eighth and 0 as last.
     */
    static String msg(String id, String event, String time)
    {
        return "7::0::1::" + event + "::" + time + "::Shop::Door::" + id + "::0";
    }

    private Bundle open(Intent intent)
    {
        // newIntent delivers the intent to the already created screen; idling lets the resulting
        // fragment change commit before it is looked up.
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        return shown.getArguments();
    }

    private Bundle openPush(String msg, int pushType)
    {
        return open(new Intent().putExtra("type", true).putExtra("msg", msg).putExtra("pushType", pushType));
    }

    @Test
    public void storageEventsOpenThePushPageAtOnceOthersAfterTheCardCheck()
    {
        // Without external storage, a storage event still opens the push page directly: its
        // arguments carry isPushEvent and no isGoToPushTab.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Bundle storage = openPush(msg("1", "StorageLowSpace", "t1"), 1);
        assertTrue(storage.getBoolean("isPushEvent"));
        assertFalse(storage.containsKey("isGoToPushTab"));

        // Other events check the card first; with it removed the page gets isGoToPushTab false and
        // the missing-card toast appears, and the default true makes a missing key fail.
        Bundle motion = openPush(msg("2", "VideoMotion", "t2"), 1);
        assertFalse(motion.getBoolean("isGoToPushTab", true));
        assertEquals(controller.get().getString(R.string.pb_sdcard_not_exist), ShadowToast.getTextOfLatestToast());

        Context context = RuntimeEnvironment.getApplication();
        // A call event built through PushMessageNotifier; replaying its notification's intent
        // gives push type 3, goes to the push tab and clears the notification.
        PushMessageNotifier.getInstance().handleMessage(context, msg("3", "NoAnswerCall", "t3"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Bundle call = open(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(3, call.getInt("pushType"));
        assertTrue(call.getBoolean("isGoToPushTab"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void firstMessageGoesUnderZeroThenByIdAndARepeatedIdOverwrites()
    {
        // The first message (id 42) is stored under "0" and later ones under their id, so the
        // second 43 replaces the first and keeps t3; each stored copy ends in 1 instead of 0.
        openPush(msg("42", "VideoMotion", "t1"), 2);
        openPush(msg("43", "VideoBlind", "t2"), 2);
        openPush(msg("43", "VideoBlind", "t3"), 2);
        assertEquals("7::0::1::VideoMotion::t1::Shop::Door::42::1", sp.getString("0", null));
        assertEquals("7::0::1::VideoBlind::t3::Shop::Door::43::1", sp.getString("43", null));
        // The int under "first" is 0, and four entries in total are expected.
        assertEquals(0, sp.getInt("first", -1));
        assertEquals(4, sp.getAll().size());
    }

    @Test
    public void aShortMessageStillOpensThePushPage()
    {
        // A message with only two fields is stored nowhere but is still passed to the push page,
        // whose list shows one row.
        Bundle args = openPush("1::0", 2);
        assertEquals("1::0", args.getString("msg"));
        assertTrue(sp.getAll().isEmpty());
        Fragment page = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        assertEquals(1, ((ListView) page.getView().findViewById(R.id.push_message_list)).getCount());
    }

    @Test
    public void vipIntentOpensTheLivePreviewOfItsChannel()
    {
        // A VIP intent opens live preview for its channel; the title is the device and channel
        // names joined with " - ".
        Bundle args = open(new Intent().putExtra("VIP", true).putExtra("channelId", 5).putExtra("channelNum", 2)
                .putExtra("deviceName", "Shop").putExtra("channelName", "Door"));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment) instanceof LivePreviewFragment);
        assertEquals(5, args.getInt("channelId"));
        assertEquals("Shop - Door", args.getString("textName"));
    }
}
