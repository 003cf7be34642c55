/*
 * Starts the push service with C2DM intents through Robolectric. Registration intents must reach
 * the callback matching their extra. A received message must be stored and shown as a
 * notification, and when tapped it must open on the push page of CCTVMainActivity and be marked
 * there. The start helper builds the service, delivers one start command and drains every looper,
 * so work handed to any looper has run before the assertions.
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
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.c2dm.C2DMBaseReceiver;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utils.ActivityUtils;
import com.mm.data.StreamManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest
{
    /**
     * Calls each parent callback first, then records it, so the list shows which callback each
     * intent reached and in what order.
     */
    public static class RecordingReceiver extends C2DMReceiver
    {
        /**
         * Static because each start builds a new service instance; it is never cleared, so only
         * one test in this class appends to it.
         */
        static List<String> calls = new ArrayList<String>();

        @Override
        public void onRegistered(Context context, String newRegId) throws java.io.IOException
        {
            super.onRegistered(context, newRegId);
            calls.add("registered " + newRegId);
        }

        @Override
        public void onError(Context context, String errorId)
        {
            super.onError(context, errorId);
            calls.add("error " + errorId);
        }

        @Override
        public void onUnregistered(Context context)
        {
            super.onUnregistered(context);
            calls.add("unregistered");
        }
    }

    static <T extends C2DMBaseReceiver> T start(Class<T> service, Intent intent)
    {
        // Start id 1 with flags 0; the created instance is returned so its state can be checked.
        T receiver = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        // Every looper is idled, not just the main one, so work posted to any of them has run
        // before returning.
        for (Looper looper : ShadowLooper.getAllLoopers())
        {
            shadowOf(looper).idle();
        }
        return receiver;
    }

    @Test
    public void registrationIntentsReachTheirCallbacks()
    {
        String action = "com.google.android.c2dm.intent.REGISTRATION";
        // Each extra selects one callback: registration_id reaches onRegistered, error reaches
        // onError and unregistered reaches onUnregistered.
        RecordingReceiver receiver = start(RecordingReceiver.class, new Intent(action).putExtra("registration_id", "r1"));
        start(RecordingReceiver.class, new Intent(action).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        start(RecordingReceiver.class, new Intent(action).putExtra("unregistered", "pkg"));
        assertEquals("[registered r1, error SERVICE_NOT_AVAILABLE, unregistered]", RecordingReceiver.calls.toString());
        assertEquals(OEMConfig.instance().getSender_ID(), receiver.getSenderId());
    }

    @Test
    public void pushIsNotifiedStoredUnreadAndItsTapShowsIt()
    {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase database = StreamManager.getInstance().getDatabase();
        // Fields are split on "::": the notification title is the sixth and seventh fields joined
        // with " - ", its text is the fourth, the eighth (42) is the message id, and the last
        // starts at 0.
        String msg = "7::0::1::VideoMotion::2024-05-01 10:00:00::Shop::Door::42::0";
        start(C2DMReceiver.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg));

        // The database must be closed once the message is handled.
        assertFalse(database.isOpen());
        SharedPreferences sp = context.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
        // The first stored message goes under key "0".
        assertEquals(msg, sp.getString("0", null));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(ActivityUtils.getNotificationId(context));
        assertEquals("Shop - Door", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("VideoMotion", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's content intent is replayed by starting CCTVMainActivity with it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        CCTVMainActivity activity = Robolectric.buildActivity(CCTVMainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Opening it clears the notification and stores the message again under its id 42, with
        // the last field changed from 0 to 1.
        assertEquals(0, shadowOf(manager).size());
        assertEquals("7::0::1::VideoMotion::2024-05-01 10:00:00::Shop::Door::42::1", sp.getString("42", null));
        PushFragment page = (PushFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        assertTrue(page.isVisible());
        ListView list = (ListView) page.getView().findViewById(R.id.push_message_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("VideoMotion", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The second line is device and channel joined with " - ", then two spaces and the time
        // field.
        assertEquals("Shop - Door  2024-05-01 10:00:00", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
