package in.ubee.obfuscated;

import android.view.ScaleGestureDetector;

class ScaleListener
  extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
  final ZoomLayout zoomLayout;
  
  ScaleListener(ZoomLayout paramZoomLayout)
  {
    this.zoomLayout = paramZoomLayout;
  }
  
  public boolean onScale(ScaleGestureDetector paramScaleGestureDetector)
  {
    // A pinch step whose result would leave (pinchScaleMin, pinchScaleMax) is rejected, not clamped.
    // Example: pinchScaleMin 0.45 and a total of 0.46 times 0.9 gives 0.414, which is rejected.
    if ((this.zoomLayout.isScaleActivated) && (this.zoomLayout.isInZoomBoundaries(this.zoomLayout.getTotalScaled() * paramScaleGestureDetector.getScaleFactor())))
    {
      // The focus is stored for returnToZoomBoundaries.
      this.zoomLayout.zoomPreviousFocusX = paramScaleGestureDetector.getFocusX();
      this.zoomLayout.zoomPreviousFocusY = paramScaleGestureDetector.getFocusY();
      this.zoomLayout.matrix.postScale(paramScaleGestureDetector.getScaleFactor(), paramScaleGestureDetector.getScaleFactor(), paramScaleGestureDetector.getFocusX(),
          paramScaleGestureDetector.getFocusY());
      this.zoomLayout.invalidateWithTimmer();
    }
    // Returning true makes the detector measure the next factor relative to this event.
    return true;
  }
}
