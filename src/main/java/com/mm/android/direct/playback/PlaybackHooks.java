/*
 * Global static slots for a playback handle, a stop listener and a result listener. Each setter
 * replaces the current value and the clear methods null it, so at most one of each is held and
 * callers must check for null before use.
 */
package com.mm.android.direct.playback;

public class PlaybackHooks
{
  public static ResultListener resultListener = null;
  public static PlaybackHandle handle = null;
  public static StopListener stopListener = null;

  public static void clearResultListener()
  {
    resultListener = null;
  }

  public static void setHandle(PlaybackHandle playbackHandle)
  {
    handle = playbackHandle;
  }

  public static void setStopListener(StopListener listener)
  {
    stopListener = listener;
  }

  public static void setResultListener(ResultListener listener)
  {
    resultListener = listener;
  }

  public static void clearStopListener()
  {
    stopListener = null;
  }

  public static abstract interface PlaybackHandle
  {
  }

  public static abstract interface StopListener
  {
    public abstract void onStopped();
  }

  public static abstract interface ResultListener
  {
    public abstract void onResult(int code, String message);
  }
}
