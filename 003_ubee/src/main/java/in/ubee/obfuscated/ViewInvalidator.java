/*
 * Keeps ZoomLayout redrawing while a zoom, fling or snap-back animates. run invalidates the
 * layout, takes 17 ms off the remaining time and reposts itself every 17 ms, so 250 ms gives about
 * 15 redraws. When the time reaches zero it draws once more, and if a fling was running it clears
 * isFlinging and returns the layout to its zoom and position bounds.
 */
package in.ubee.obfuscated;

import java.util.concurrent.atomic.AtomicLong;

class ViewInvalidator
  implements Runnable
{
  final ZoomLayout zoomLayout;
  private final AtomicLong remainingTime;
  
  public ViewInvalidator(ZoomLayout paramZoomLayout)
  {
    this.zoomLayout = paramZoomLayout;
    this.remainingTime = new AtomicLong();
  }
  
  @Override
  public void run()
  {
    if (this.remainingTime.get() > 0L)
    {
      this.remainingTime.set(Math.max(this.remainingTime.get() - 17L, 0L));
      invalidateFor(Math.max(this.remainingTime.get() - 17L, 0L));
      this.zoomLayout.invalidate();
      this.zoomLayout.postDelayed(this, 17L);
    }
    else
    {
      this.zoomLayout.invalidate();
      if (this.zoomLayout.isFlinging)
      {
        this.zoomLayout.isFlinging = false;
        this.zoomLayout.returnToZoomBoundaries();
        this.zoomLayout.returnToBoundariesIfNecessary(true);
      }
    }
  }
  
  // Keeps redrawing the layout for at least the given number of milliseconds
  public void invalidateFor(long paramLong)
  {
    // Only a call made while idle posts the runnable; a call during a run can lengthen the
    // remaining time but never shorten it.
    if (this.remainingTime.compareAndSet(0L, paramLong))
    {
      this.zoomLayout.postDelayed(this, 0L);
    }
    else
    {
      synchronized (this)
      {
        this.remainingTime.set(Math.max(paramLong, this.remainingTime.get()));
      }
    }
  }
}
