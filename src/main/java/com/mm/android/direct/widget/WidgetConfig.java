package com.mm.android.direct.widget;

public class WidgetConfig
{
    /**
     * The screen density, recorded when a screen is prepared.
     */
    public static float density = 1.0f;
}
