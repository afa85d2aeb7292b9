/*
 * Pans and zooms all of its children through one shared Matrix. Each touch is mapped through the
 * inverse matrix so that children see it in content coordinates. If no child handles it, its
 * screen location is restored and it feeds a ScaleGestureDetector and a GestureDetector, whose
 * listeners change the matrix. Zooms animate in a Zoomer and flings and snap-backs in a Scroller;
 * dispatchDraw advances both each frame, while ViewInvalidator keeps requesting frames. centralize
 * reads the layout's size, so it needs a measured, laid-out layout.
 */
package in.ubee.obfuscated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class ZoomLayout
  extends RelativeLayout
  implements ScaleProvider
{
  private static final String TAG = ZoomLayout.class.getSimpleName();
  /**
   * Zero until centralize fits a view, so before that the lower snap-back in
   * returnToZoomBoundaries never starts.
   */
  private float scaleMin;
  /**
   * With this value, pinchScaleMax equals scaleMax. At this magnitude the spacing between floats is
   * far larger than 0.5, so adding 0.5 rounds back to the same value.
   */
  private final float scaleMax = 2.1474836E09F;
  /**
   * Lets a pinch go 0.05 below scaleMin; the snap-back on release then zooms back up to scaleMin.
   */
  private float pinchScaleMin;
  private final float pinchScaleMax;
  private static final int BOUNDARY_MARGIN = 10;
  /**
   * maxScreenBoundaryX/Y is the largest the view's left or top edge may be, and
   * minScreenBoundaryX/Y is the smallest its right or bottom edge may be; a 1080 px wide layout
   * allows a left edge up to 10 and a right edge down to 1070. All four stay 0 until the first
   * layout.
   */
  int minScreenBoundaryX;
  int minScreenBoundaryY;
  int maxScreenBoundaryX;
  int maxScreenBoundaryY;
  private ScaleGestureDetector scaleGestureDetector;
  private GestureDetector gestureDetector;
  Matrix matrix;
  View centerView;
  private float coordinateX;
  private float coordinateY;
  float zoomPreviousFocusX;
  float zoomPreviousFocusY;
  private long lastInvalidateTime;
  Zoomer zoomer;
  Scroller scroller;
  boolean isFlingActivated;
  boolean isScaleActivated;
  /**
   * True from mapping in onInterceptTouchEvent until onTouchEvent finishes, so onTouchEvent does
   * not map the same event a second time.
   */
  private boolean eventChanged;
  boolean isScalling;
  boolean isFlinging;
  private boolean boundariesActivated;
  ViewInvalidator viewInvalidator;
  
  public ZoomLayout(Context paramContext)
  {
    super(paramContext);
    // pinchScaleMax is final, so it must be assigned in every constructor rather than in init.
    this.pinchScaleMax = this.scaleMax + 0.5F;
    init(paramContext);
  }
  
  public ZoomLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.pinchScaleMax = this.scaleMax + 0.5F;
    init(paramContext);
  }
  
  public ZoomLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.pinchScaleMax = this.scaleMax + 0.5F;
    init(paramContext);
  }
  
  private void init(Context paramContext)
  {
    this.scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener(this));
    this.gestureDetector = new GestureDetector(paramContext, new GestureListener(this));
    this.matrix = new Matrix();
    this.matrix.reset();
    this.zoomer = new Zoomer(this);
    this.scroller = new Scroller(getContext());
    this.viewInvalidator = new ViewInvalidator(this);
    this.boundariesActivated = true;
    setClipChildren(false);
    this.isFlingActivated = true;
    this.isScaleActivated = true;
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    // Mapping before the default handling means the children receive the event in content
    // coordinates.
    mapEvent(paramMotionEvent);
    return super.onInterceptTouchEvent(paramMotionEvent);
  }
  
  // Maps the event location into the untransformed coordinate space of the children
  private void mapEvent(MotionEvent paramMotionEvent)
  {
    this.coordinateX = paramMotionEvent.getX();
    this.coordinateY = paramMotionEvent.getY();
    float[] points = { this.coordinateX, this.coordinateY };
    Matrix inverse = new Matrix();
    this.matrix.invert(inverse);
    inverse.mapPoints(points);
    paramMotionEvent.setLocation(points[0], points[1]);
    this.eventChanged = true;
  }
  
  /**
   * Maps a point of this layout to the untransformed coordinate space of the children.
   */
  public PointF mapToContent(float x, float y)
  {
    float[] points = { x, y };
    Matrix inverse = new Matrix();
    this.matrix.invert(inverse);
    inverse.mapPoints(points);
    return new PointF(points[0], points[1]);
  }
  
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean handled = false;
    if (!this.eventChanged) {
      mapEvent(paramMotionEvent);
    }
    int childCount = getChildCount();
    // Every child is offered the event directly, even after another child has handled it, and
    // wherever the touch lies.
    for (int i = 0; i < childCount; i++) {
      if (getChildAt(i).onTouchEvent(paramMotionEvent)) {
        handled = true;
      }
    }
    if (!handled)
    {
      // The detectors and the matrix work in screen coordinates, so the raw location is put back
      // first.
      if (this.eventChanged) {
        paramMotionEvent.setLocation(this.coordinateX, this.coordinateY);
      }
      this.scaleGestureDetector.onTouchEvent(paramMotionEvent);
      this.gestureDetector.onTouchEvent(paramMotionEvent);
      // The gesture detector has already run for this ACTION_UP, so a fling it started has set
      // isFlinging, and the snap-back is left to ViewInvalidator when the fling ends.
      if ((paramMotionEvent.getAction() == MotionEvent.ACTION_UP) && (!this.scaleGestureDetector.isInProgress()) && (!this.isFlinging))
      {
        returnToZoomBoundaries();
        returnToBoundariesIfNecessary(true);
      }
    }
    this.eventChanged = false;
    return true;
  }
  
  protected void dispatchDraw(Canvas paramCanvas)
  {
    float scale = this.matrix.mapRadius(1.0F);
    float[] origin = { 0.0F, 0.0F };
    this.matrix.mapPoints(origin);
    // Translating to where the matrix puts the origin and then scaling each child equals applying
    // the matrix: with scale 2 and origin at (100, 50), content point (10, 10) is drawn at (120,
    // 70).
    paramCanvas.translate(origin[0], origin[1]);
    // Scale and origin were read above, so a zoom or scroll step taken here shows up in the next
    // frame.
    if (this.zoomer.computeZoom()) {
      scaleTo(this.zoomer.getCurrentZoom(), this.zoomer.getFocusX(), this.zoomer.getFocusY());
    }
    if (this.scroller.computeScrollOffset()) {
      // Scroller positions are screen coordinates of the content origin, and translateTo moves the
      // matrix to them.
      translateTo(this.scroller.getCurrX(), this.scroller.getCurrY());
    }
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      View localView = getChildAt(i);
      paramCanvas.save();
      if (localView instanceof ScaleAwareView)
      {
        if (!((ScaleAwareView)localView).onDrawScaled(scale)) {
          paramCanvas.scale(scale, scale);
        }
      }
      else {
        paramCanvas.scale(scale, scale);
      }
      drawChild(paramCanvas, localView, 0L);
      paramCanvas.restore();
    }
  }
  
  public void setCenterView(View paramView)
  {
    // The view used by flings and boundary snap-backs; centralize takes its view as an argument
    // instead.
    this.centerView = paramView;
  }
  
  /**
   * Resets the matrix, optionally fits the view to the layout, then centres it. Example: a
   * 1080x1920 layout and a 2000x1000 view give min(0.54, 1.92) = 0.54, so scaleMin is 0.54 and
   * pinchScaleMin is 0.49.
   */
  public void centralize(View paramView, boolean paramBoolean)
  {
    if (paramView != null)
    {
      this.matrix.reset();
      boolean fitToScreen = true;
      // Both specs 0 mean MeasureSpec.UNSPECIFIED with size 0, so the view reports its own desired
      // size.
      paramView.measure(0, 0);
      float width;
      float height;
      float offsetX;
      float offsetY;
      if (paramView instanceof CenterableView)
      {
        CenterableView centerable = (CenterableView)paramView;
        width = centerable.getCenteringWidth();
        height = centerable.getCenteringHeight();
        offsetX = centerable.getCenteringOffsetX();
        offsetY = centerable.getCenteringOffsetY();
        fitToScreen = centerable.isFixedSize();
      }
      else
      {
        width = paramView.getMeasuredWidth();
        height = paramView.getMeasuredHeight();
        offsetX = 0.0F;
        offsetY = 0.0F;
      }
      if (fitToScreen)
      {
        float min = Math.min(getMeasuredWidth() / width, getMeasuredHeight() / height);
        this.scaleMin = min;
        this.pinchScaleMin = (min - 0.05F);
        // Without the flag the minimum scales are still set, but the view keeps scale 1.
        if (paramBoolean) {
          this.matrix.postScale(min, min);
        }
      }
      float mappedWidth = this.matrix.mapRadius(width);
      float mappedHeight = this.matrix.mapRadius(height);
      // Together, the three moves put the centre of the offset rectangle at the layout's centre:
      // with a 1080x1920 layout, a fit of 0.54 and a 2000x1000 view at offset 0, the mapped size
      // is 1080x540, so the top-left lands at (540 - 540, 960 - 270) = (0, 690).
      this.matrix.postTranslate(-this.matrix.mapRadius(offsetX), -this.matrix.mapRadius(offsetY));
      this.matrix.postTranslate(-mappedWidth / 2.0F, -mappedHeight / 2.0F);
      this.matrix.postTranslate(getWidth() / 2, getHeight() / 2);
    }
    invalidate();
  }
  
  /**
   * Starts a scroll that brings the centre view back within the margins, or to the centre on an
   * axis where it is smaller than the layout. With a 1080 px layout and a 2000 px wide view whose
   * left edge is at 50, dx = max(10, -460) - 50 = -40; a 500 px view at 400 gets max(10, 290) -
   * 400 = -110, which centres it at 290.
   */
  final void returnToBoundariesIfNecessary(boolean paramBoolean)
  {
    if ((this.centerView != null) && (this.boundariesActivated))
    {
      int measuredWidth = this.centerView.getMeasuredWidth();
      int measuredHeight = this.centerView.getMeasuredHeight();
      float[] bounds = { 0.0F, 0.0F, measuredWidth, measuredHeight };
      this.matrix.mapPoints(bounds);
      float halfWidth = (bounds[2] - bounds[0]) / 2.0F;
      float halfHeight = (bounds[3] - bounds[1]) / 2.0F;
      float centerX = getWidth() / 2;
      float centerY = getHeight() / 2;
      float dx = 0.0F;
      float dy = 0.0F;
      if ((bounds[0] > this.maxScreenBoundaryX) && (bounds[0] > centerX - halfWidth)) {
        dx = Math.max(this.maxScreenBoundaryX, centerX - halfWidth) - bounds[0];
      } else if ((bounds[2] < this.minScreenBoundaryX) && (bounds[2] < centerX + halfWidth)) {
        dx = Math.min(this.minScreenBoundaryX, centerX + halfWidth) - bounds[2];
      }
      if ((bounds[1] > this.maxScreenBoundaryY) && (bounds[1] > centerY - halfHeight)) {
        dy = Math.max(this.maxScreenBoundaryY, centerY - halfHeight) - bounds[1];
      } else if ((bounds[3] < this.minScreenBoundaryY) && (bounds[3] < centerY + halfHeight)) {
        dy = Math.min(this.minScreenBoundaryY, centerY + halfHeight) - bounds[3];
      }
      if ((dx != 0.0F) || (dy != 0.0F))
      {
        // bounds[0] and bounds[1] are the matrix image of (0, 0), the same point that translateTo
        // moves, so the scroller's positions match what dispatchDraw feeds back.
        this.scroller.startScroll((int)bounds[0], (int)bounds[1], Math.round(dx), Math.round(dy));
        this.viewInvalidator.invalidateFor(this.scroller.getDuration());
      }
    }
  }
  
  /**
   * Runs on every layout, so the limits follow the layout's current size with a 10 px margin.
   */
  private void setBoundaries()
  {
    this.maxScreenBoundaryX = BOUNDARY_MARGIN;
    this.maxScreenBoundaryY = BOUNDARY_MARGIN;
    this.minScreenBoundaryX = (getMeasuredWidth() - BOUNDARY_MARGIN);
    this.minScreenBoundaryY = (getMeasuredHeight() - BOUNDARY_MARGIN);
  }
  
  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    setBoundaries();
  }
  
  public void scaleTo(float paramFloat1, float paramFloat2, float paramFloat3)
  {
    // The target is absolute: from a total of 0.54, a target of 0.6 gives a factor of about 1.11.
    float factor = paramFloat1 / getTotalScaled();
    postScale(factor, factor, paramFloat2, paramFloat3);
  }
  
  @Override
  public float getTotalScaled()
  {
    // With equal x and y scale, mapRadius multiplies by that scale, so dividing by 1000 yields it.
    return this.matrix.mapRadius(1000.0F) / 1000.0F;
  }
  
  final boolean isInZoomBoundaries(float paramFloat)
  {
    return (paramFloat > this.pinchScaleMin) && (this.pinchScaleMax > paramFloat);
  }
  
  /**
   * Animates the scale back into [scaleMin, scaleMax] about the last pinch focus, which is (0, 0)
   * before any pinch: a total of 0.49 with scaleMin 0.54 starts a zoom of +0.05 over Zoomer's
   * default 80 ms.
   */
  public void returnToZoomBoundaries()
  {
    if (this.boundariesActivated)
    {
      float totalScaled = getTotalScaled();
      if (totalScaled > this.scaleMax)
      {
        this.zoomer.startZoom(this.scaleMax - totalScaled, this.zoomPreviousFocusX, this.zoomPreviousFocusY);
        this.viewInvalidator.invalidateFor(this.zoomer.getDuration());
      }
      else if (totalScaled < this.scaleMin)
      {
        this.zoomer.startZoom(this.scaleMin - totalScaled, this.zoomPreviousFocusX, this.zoomPreviousFocusY);
        this.viewInvalidator.invalidateFor(this.zoomer.getDuration());
      }
    }
  }
  
  public boolean postScale(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    boolean postScale = this.matrix.postScale(paramFloat1, paramFloat2, paramFloat3, paramFloat4);
    // Every scale step, including each animated one, also re-checks the position limits.
    returnToBoundariesIfNecessary(true);
    return postScale;
  }
  
  public boolean translateTo(float paramFloat1, float paramFloat2)
  {
    float[] origin = { 0.0F, 0.0F };
    this.matrix.mapPoints(origin);
    float dx = paramFloat1 - origin[0];
    float dy = paramFloat2 - origin[1];
    this.matrix.postTranslate(dx, dy);
    // Returns false when the origin already sat at (0, 0), since dx and dy then equal the targets.
    return (dx != paramFloat1) || (dy != paramFloat2);
  }
  
  public void zoomFadeIn()
  {
    float step = 0.5F;
    float totalScaled = getTotalScaled();
    float centerX = getWidth() / 2;
    float centerY = getHeight() / 2;
    if (totalScaled + step < this.scaleMax) {
      this.zoomer.startZoom(step, centerX, centerY);
    } else {
      this.zoomer.startZoom(this.scaleMax - totalScaled, centerX, centerY);
    }
    this.viewInvalidator.invalidateFor(this.zoomer.getDuration());
  }
  
  public void zoomFadeOut()
  {
    float step = 0.5F;
    float totalScaled = getTotalScaled();
    float centerX = getWidth() / 2;
    float centerY = getHeight() / 2;
    // From 0.8 with scaleMin 0.54, 0.3 is not above the minimum, so the delta is -0.26 and the
    // zoom ends at 0.54.
    if (totalScaled - step > this.scaleMin) {
      this.zoomer.startZoom(-step, centerX, centerY);
    } else {
      this.zoomer.startZoom(this.scaleMin - totalScaled, centerX, centerY);
    }
    this.viewInvalidator.invalidateFor(this.zoomer.getDuration());
  }
  
  // Limits redraws to roughly one per frame
  final void invalidateWithTimmer()
  {
    long currentTimeMillis = System.currentTimeMillis();
    // 17 ms is about one frame at 60 frames per second; calls inside that window do not
    // invalidate.
    if (currentTimeMillis - this.lastInvalidateTime >= 17L)
    {
      invalidate();
      this.lastInvalidateTime = currentTimeMillis;
    }
  }
  
  public void setBoundariesActivated(boolean paramBoolean)
  {
    this.boundariesActivated = paramBoolean;
  }
  
  public void setScaleActivated(boolean paramBoolean)
  {
    this.isScaleActivated = paramBoolean;
  }
  
  public void setFlingActivated(boolean paramBoolean)
  {
    this.isFlingActivated = paramBoolean;
  }
}
