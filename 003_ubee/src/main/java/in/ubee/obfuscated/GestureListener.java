/*
 * Turns drags, touch-downs and flings into changes of ZoomLayout's shared matrix and animation
 * state. A drag moves the matrix directly, and a touch-down stops the zoom animation and any
 * fling. A fling starts the layout's Scroller from the centre view's on-screen top-left corner,
 * and ViewInvalidator keeps redrawing for the fling's duration.
 */
package in.ubee.obfuscated;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener
  extends GestureDetector.SimpleOnGestureListener
{
  final ZoomLayout zoomLayout;
  
  GestureListener(ZoomLayout paramZoomLayout)
  {
    this.zoomLayout = paramZoomLayout;
  }
  
  public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    // The distances are the previous position minus the current one, so negating them moves the
    // content with the finger.
    this.zoomLayout.matrix.postTranslate(-paramFloat1, -paramFloat2);
    this.zoomLayout.invalidateWithTimmer();
    return true;
  }
  
  public boolean onDown(MotionEvent paramMotionEvent)
  {
    this.zoomLayout.zoomer.setFinished(true);
    this.zoomLayout.scroller.forceFinished(true);
    this.zoomLayout.isFlinging = false;
    return true;
  }
  
  public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    if ((this.zoomLayout.isFlingActivated) && (this.zoomLayout.centerView != null))
    {
      if (this.zoomLayout.isScalling) {
        return true;
      }
      float[] bounds = { 0.0F, 0.0F, this.zoomLayout.centerView.getMeasuredWidth(), this.zoomLayout.centerView.getMeasuredHeight() };
      this.zoomLayout.matrix.mapPoints(bounds);
      float width = bounds[2] - bounds[0];
      float height = bounds[3] - bounds[1];
      float centerX = this.zoomLayout.getWidth() / 2;
      float centerY = this.zoomLayout.getHeight() / 2;
      // A wide view may travel until it covers the screen up to the margins, and a narrow one is
      // pinned at the centre: with a 1080 px layout and a 2000 px view, minX is min(1070 - 2000,
      // 540 - 1000) = -930 and maxX is max(10, -460) = 10, while a 500 px view gets 290 for both.
      int minX = (int)Math.min(this.zoomLayout.minScreenBoundaryX - width, centerX - width / 2.0F);
      int maxX = (int)Math.max(this.zoomLayout.maxScreenBoundaryX, centerX - width / 2.0F);
      int minY = (int)Math.min(this.zoomLayout.minScreenBoundaryY - height, centerY - height / 2.0F);
      int maxY = (int)Math.max(this.zoomLayout.maxScreenBoundaryY, centerY - height / 2.0F);
      this.zoomLayout.scroller.fling((int)bounds[0], (int)bounds[1], (int)paramFloat1, (int)paramFloat2, minX, maxX, minY, maxY);
      this.zoomLayout.viewInvalidator.invalidateFor(this.zoomLayout.scroller.getDuration());
      // ZoomLayout feeds the gesture detector before it checks ACTION_UP, so this is already true
      // when the finger lifts and the snap-back waits for the fling to end.
      this.zoomLayout.isFlinging = true;
    }
    return true;
  }
}
