package com.mm.android.direct.utils;

import android.content.Context;

import com.mm.android.direct.pmobplus.R;

/**
 * The text shown for a device SDK error code.
 */
public class ErrorMessages
{
    /** Wrong password. */
    public static final int PASSWORD_ERROR = -2147483548;

    /** No such user. */
    public static final int USER_NOT_EXIST = -2147483547;

    /** The user is logged in too often or otherwise refused at login. */
    public static final int LOGIN_REFUSED = -2147483531;

    /** The account is locked after too many wrong passwords. */
    public static final int ACCOUNT_LOCKED = -2147483544;

    /** The device's kind or version is not supported. */
    public static final int DEVICE_UNSUPPORTED = -2147483569;

    /** The user lacks the right. */
    public static final int NO_PERMISSION = -2147483623;

    /** The device does not answer. */
    public static final int TIMEOUT = -2147483546;

    /** A query to the device (alarm outputs, disks) failed. */
    public static final int QUERY_FAILED = 20003;

    public static String getErrorMessage(int errorCode, Context context)
    {
        int resId;
        switch (errorCode)
        {
        case PASSWORD_ERROR:
        case USER_NOT_EXIST:
        case LOGIN_REFUSED:
            resId = R.string.common_msg_pwd_modify_login_error;
            break;
        case ACCOUNT_LOCKED:
            resId = R.string.device_add_lock_tag;
            break;
        case DEVICE_UNSUPPORTED:
            resId = R.string.base_msg_device_unsupported;
            break;
        case NO_PERMISSION:
            resId = R.string.common_msg_no_permission;
            break;
        case TIMEOUT:
            resId = R.string.common_msg_request_timeout;
            break;
        case QUERY_FAILED:
            resId = R.string.common_msg_query_failed;
            break;
        default:
            resId = R.string.common_msg_unknow_error;
            break;
        }
        return context.getString(resId);
    }
}
