/*
 * Seeds the "pushMessage" shared preferences, shows PushFragment inside CCTVMainActivity and
 * checks that its list orders the messages by time, newest first. A message passed to
 * PushMessageHandler afterwards goes to the top of the list, and the title's left image opens the
 * menu. msg() builds a "::"-separated message whose eighth field is the id and whose last field is
 * the read argument.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mm.android.direct.c2dm.PushMessageHandler;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.pmobplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushFragmentTest
{
    static String msg(String id, String time, String read)
    {
        return "7::0::1::VideoMotion::" + time + "::Shop::Door::" + id + "::" + read;
    }

    private static String ids(ListAdapter adapter)
    {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Field 7 after splitting on "::" is the id given to msg(), so three messages read
            // like "50 44 42".
            ids.append(((String) adapter.getItem(i)).split("::")[7]).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void listsStoredMessagesNewestFirstAndPutsANewPushOnTop()
    {
        CCTVMainActivity activity = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        // Besides one entry per message id, the store gets key "0" holding message 42 and the int
        // values "first" and "last".
        activity.getSharedPreferences("pushMessage", Context.MODE_PRIVATE).edit()
                .putString("0", msg("42", "2024-05-01 10:00", "0")).putInt("first", 0).putInt("last", 1)
                .putString("42", msg("42", "2024-05-01 10:00", "1"))
                .putString("50", msg("50", "2024-05-03 09:00", "0"))
                .putString("44", msg("44", "2024-05-02 08:00", "0")).commit();
        activity.switchFragment(new PushFragment());
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) PushFragment.instance.getView().findViewById(R.id.push_message_list);
        assertEquals("50 44 42", ids(list.getAdapter()));
        // The item shown for 42 is the copy stored under key "42", whose last field is 1, not the
        // copy under "0".
        assertEquals(msg("42", "2024-05-01 10:00", "1"), list.getAdapter().getItem(2));

        // Message 44 arrives again with a later time, so it moves to the top rather than being
        // listed twice, giving "44 50 42".
        PushMessageHandler.getInstance().handleMessage(activity, msg("44", "2024-05-04 07:00", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("44 50 42", ids(list.getAdapter()));

        PushFragment.instance.getView().findViewById(R.id.title_left_image).performClick();
        assertTrue(activity.isMenuOpen());
    }
}
