/*
 * An on/off flag whose constructor and setters write under the object's own lock; the public field
 * can also be read or written directly.
 */
package com.mm.android.direct.playback;

public class ToggleFlag
{
  public boolean enabled = false;

  public ToggleFlag(boolean enabled)
  {
    synchronized (this)
    {
      this.enabled = enabled;
    }
  }

  public void enable()
  {
    synchronized (this)
    {
      this.enabled = true;
    }
  }

  public void disable()
  {
    synchronized (this)
    {
      this.enabled = false;
    }
  }
}
