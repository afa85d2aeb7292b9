/*
 * Shows a ZoomImageSource's drawable and measures itself to the source's size. It reports the
 * source's floor size and offset as its centering values, so ZoomLayout.centralize centres and
 * fits the floor rather than the whole image. Without a source it measures as a normal ImageView
 * and reports zero for all four values.
 */
package in.ubee.obfuscated;

import android.content.Context;
import android.widget.ImageView;

public class ZoomImageView
  extends ImageView
  implements CenterableView
{
  private ZoomImageSource imageSource;
  
  public ZoomImageView(Context paramContext)
  {
    super(paramContext);
  }
  
  public void setImageSource(ZoomImageSource paramImageSource)
  {
    this.imageSource = paramImageSource;
    setImageDrawable(this.imageSource.getDrawable());
  }
  
  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    if (this.imageSource != null)
    {
      // The measure specs are ignored and the sizes truncated, so centralize's measure(0, 0)
      // yields the source's size.
      setMeasuredDimension((int)this.imageSource.getMeasuredWidth(), (int)this.imageSource.getMeasuredHeight());
      return;
    }
    super.onMeasure(paramInt1, paramInt2);
  }
  
  @Override
  public float getCenteringWidth()
  {
    if (this.imageSource != null) {
      return this.imageSource.getFloorWidth();
    }
    return 0.0F;
  }
  
  @Override
  public float getCenteringHeight()
  {
    if (this.imageSource != null) {
      return this.imageSource.getFloorHeight();
    }
    return 0.0F;
  }
  
  @Override
  public float getCenteringOffsetX()
  {
    if (this.imageSource != null) {
      return this.imageSource.getFloorX();
    }
    return 0.0F;
  }
  
  @Override
  public float getCenteringOffsetY()
  {
    if (this.imageSource != null) {
      return this.imageSource.getFloorY();
    }
    return 0.0F;
  }
  
  @Override
  public boolean isFixedSize()
  {
    // Always true, so centralize always sets the minimum scales from this view.
    return true;
  }
}
