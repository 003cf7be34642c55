/*
 * Callbacks a player view receives during playback: position, time and speed changes per window
 * index, plus full-screen, state and error-code updates.
 */
package com.mm.android.direct.playback;

import com.mm.Api.Time;
import com.mm.android.direct.base.PlayerBase;

public abstract interface PlaybackView extends PlayerBase
{
  public abstract void onPositionChanged(int index, int position);

  public abstract void onTimeChanged(int index, Time time);

  public abstract void onSpeedChanged(int index, int speed);

  public abstract void setFullScreen(boolean fullScreen);

  public abstract void onStateChanged(int state);

  public abstract void onErrorCode(int errorCode);
}
