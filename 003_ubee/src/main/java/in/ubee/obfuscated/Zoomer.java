/*
 * Animates a zoom by a fixed delta over a duration, which is 80 ms unless another is given.
 * startZoom records the start and end times, the delta and the focus. Each computeZoom call, made
 * by ZoomLayout.dispatchDraw every frame, adds delta / duration per elapsed millisecond to the
 * provider's current scale, stores the sum as currentZoom and moves startTime to now. It returns
 * true while the zoom runs, and the layout then scales to currentZoom.
 */
package in.ubee.obfuscated;

public class Zoomer
{
  private final ScaleProvider scaleProvider;
  private float zoomDelta;
  private float focusX;
  private float focusY;
  private long startTime;
  private long endTime;
  private int duration = 80;
  private float currentZoom;
  private boolean finished;
  
  public Zoomer(ScaleProvider paramScaleProvider)
  {
    this.scaleProvider = paramScaleProvider;
    this.finished = true;
  }
  
  public boolean computeZoom()
  {
    long now = System.currentTimeMillis();
    long elapsed = now - this.startTime;
    long total = this.endTime - this.startTime;
    // Capping elapsed at the time left makes the steps add up to the delta: with 0.5 over 80 ms
    // and frames 30, 30 and 40 ms apart, the last step counts only 20 ms, giving 0.5 in all.
    if (elapsed > total) {
      elapsed = total;
    }
    if (!this.finished)
    {
      if (now > this.endTime) {
        this.finished = true;
      }
      float zoomPerMillis = this.zoomDelta / this.duration;
      setCurrentZoom(this.scaleProvider.getTotalScaled() + zoomPerMillis * elapsed);
      this.startTime = now;
      return true;
    }
    return false;
  }
  
  public void startZoom(float paramStartFocusX, float paramStartFocusY, float paramZoomDelta, float paramEndZoomDelta, float paramFocusX, float paramFocusY, int paramDuration)
  {
    // -1 selects the default of 80 ms.
    if (paramDuration == -1) {
      paramDuration = 80;
    }
    this.startTime = System.currentTimeMillis();
    this.endTime = (this.startTime + paramDuration);
    this.finished = false;
    this.duration = paramDuration;
    this.zoomDelta = paramZoomDelta;
    this.focusX = paramFocusX;
    this.focusY = paramFocusY;
  }
  
  public void startZoom(float paramZoomDelta, float paramFocusX, float paramFocusY)
  {
    startZoom(-1.0F, -1.0F, paramZoomDelta, paramZoomDelta, paramFocusX, paramFocusY, -1);
  }
  
  public void setFinished(boolean paramBoolean)
  {
    this.finished = paramBoolean;
  }
  
  public float getCurrentZoom()
  {
    return this.currentZoom;
  }
  
  public void setCurrentZoom(float paramFloat)
  {
    this.currentZoom = paramFloat;
  }
  
  public float getFocusX()
  {
    return this.focusX;
  }
  
  public float getFocusY()
  {
    return this.focusY;
  }
  
  public int getDuration()
  {
    return this.duration;
  }
}
