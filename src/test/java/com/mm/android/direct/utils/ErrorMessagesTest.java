/*
 * Checks that ErrorMessages.getErrorMessage maps each of four SDK error codes to its string
 * resource, and the unlisted code -1 to the unknown-error text. The expected texts are read from
 * the same resources through the Robolectric application context.
 */
package com.mm.android.direct.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mm.android.direct.pmobplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest
{
    @Test
    public void sdkErrorCodesGiveTheirTexts()
    {
        Context context = RuntimeEnvironment.getApplication();
        // Each row is {error code, expected string id}. The first three codes are the ones
        // DeviceLoginHelperTest expects for a wrong password, a lockout and an unreachable
        // address.
        int[][] cases = { { -2147483548, R.string.common_msg_pwd_modify_login_error },
                { -2147483544, R.string.device_add_lock_tag },
                { -2147483546, R.string.common_msg_request_timeout },
                { -2147483623, R.string.common_msg_no_permission },
                { -1, R.string.common_msg_unknow_error } };
        for (int[] c : cases)
        {
            assertEquals(context.getString(c[1]), ErrorMessages.getErrorMessage(c[0], context));
        }
    }
}
