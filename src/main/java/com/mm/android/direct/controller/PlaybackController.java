package com.mm.android.direct.controller;

/**
 * The playback screen PlayBackTabFragment's manage button drives.
 */
public interface PlaybackController
{
    void onManageClicked();
}
