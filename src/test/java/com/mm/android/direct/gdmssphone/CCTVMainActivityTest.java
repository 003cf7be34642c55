/*
 * Checks the main screen's left menu and back key. The screen starts on live preview with an
 * eight-item menu, each item swaps the fragment in main_content_fragment, and the choice survives
 * recreation. Back closes an open menu before asking to exit. Menu clicks go through group 0 of
 * the ExpandableListView, and the main looper is idled after each one so the fragment transaction
 * has committed before shown reads the container.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.localsetting.LocalSettingFragment;
import com.mm.android.direct.more.MoreActivity;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.widget.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CCTVMainActivityTest
{
    private ActivityController<CCTVMainActivity> controller;

    private CCTVMainActivity activity;

    private ExpandableListView menuList;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
        activity = controller.get();
        // Idled once after setup so the first fragment is in place before the tests read it.
        shadowOf(Looper.getMainLooper()).idle();
        menuList = (ExpandableListView) activity.findViewById(R.id.mainmenu_leftmenu);
    }

    private Fragment shown()
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    private void clickMenuItem(int child)
    {
        // Converts the child index in group 0 to its flat list position, which performItemClick
        // expects; the child index is passed as the id.
        int flat = menuList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        menuList.performItemClick(null, flat, child);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithLivePreviewAndTheEightMenuItems()
    {
        assertTrue(shown() instanceof LivePreviewFragment);
        assertEquals(8, menuList.getExpandableListAdapter().getChildrenCount(0));
        assertFalse(activity.isMenuOpen());
    }

    @Test
    public void everyMenuItemOpensItsScreen()
    {
        // Screen classes in menu order, index i matching child i.
        Class<?>[] screens = { LivePreviewFragment.class, PlayBackTabFragment.class, DeviceManagerFragment.class,
                LocalFileFragment.class, FavoriteListFragment.class, PushFragment.class,
                LocalSettingFragment.class, MoreActivity.class };
        // Walks from the last item to the first so that each click moves to a different screen;
        // clicking item 0 first would leave live preview in place and show nothing.
        for (int i = screens.length - 1; i >= 0; i--)
        {
            clickMenuItem(i);
            assertEquals(screens[i], shown().getClass());
            assertTrue(shown().isAdded());
        }
    }

    @Test
    public void recreationReopensThePickedScreen()
    {
        clickMenuItem(4);
        // Recreation after picking item 4 must restore FavoriteListFragment rather than the
        // starting live preview.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FavoriteListFragment.class, shown().getClass());
    }

    @Test
    public void titleButtonOpensTheMenuAndBackClosesItFirst()
    {
        // Item 7 shows the version from BuildConfig in its title text.
        clickMenuItem(7);
        TextView version = (TextView) shown().getView().findViewById(R.id.base_screen_text);
        assertEquals("Version " + BuildConfig.VERSION_NAME, version.getText().toString());

        // The title's left button opens the menu.
        shown().getView().findViewById(R.id.title_left_image).performClick();
        assertTrue(activity.isMenuOpen());
        assertTrue(menuList.isShown());

        // With the menu open, back only closes it, and no exit dialog is created.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isMenuOpen());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksToExitAndCancelStays()
    {
        // With the menu closed, back shows a ConfirmDialog with the exit question.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.common_msg_exit_app),
                ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString());

        // Cancel dismisses the dialog and the screen keeps running.
        dialog.findViewById(R.id.confirm_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
