package com.mm.logic.utility;

import java.util.Date;

public class TimeUtils
{
    /**
     * A copy of the date, or null for null.
     */
    public static Date clonDate(Date date)
    {
        return date == null ? null : new Date(date.getTime());
    }
}
