package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mm.android.direct.pmobplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddWayActivitiesTest {

    private Activity checkWays(Class<? extends Activity> type, int... deviceTypes) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.add_way_list);
        assertEquals(deviceTypes.length, list.getCount());
        for (int i = 0; i < deviceTypes.length; i++) {
            shadowOf(list).performItemClick(i);
            Intent started = shadowOf(activity).peekNextStartedActivity();
            assertEquals(DeviceDetailActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("add", started.getStringExtra("type"));
            assertEquals(deviceTypes[i], started.getIntExtra("deviceType", -1));
            if (i < deviceTypes.length - 1) {
                shadowOf(activity).getNextStartedActivity();
            }
        }
        return activity;
    }

    @Test
    public void eachWayOpensDeviceDetailWithItsTypeAndPassesTheResultBack() {
        Activity wifi = checkWays(WifiTypeActivity.class, 5, 0);
        ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(7));
        shadowOf(wifi).receiveResult(shadowOf(wifi).getNextStartedActivity(), 101,
                new Intent().putIntegerArrayListExtra("gIds", ids));
        assertTrue(wifi.isFinishing());
        assertEquals(101, shadowOf(wifi).getResultCode());
        assertEquals(ids, shadowOf(wifi).getResultIntent().getIntegerArrayListExtra("gIds"));

        Activity wired = checkWays(WiredTypeActivity.class, 0, 3, 1, 2);
        shadowOf(wired).receiveResult(shadowOf(wired).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertTrue(wired.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wired).getResultCode());
    }
}
