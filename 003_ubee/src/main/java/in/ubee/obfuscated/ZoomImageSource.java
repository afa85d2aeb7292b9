package in.ubee.obfuscated;

import android.graphics.drawable.Drawable;

/**
 * ZoomImageView reports the max values as its centering offset and the measured values as its
 * size.
 */
public abstract interface ZoomImageSource
{
  public abstract Drawable getDrawable();
  
  public abstract float getMaxWidth();
  
  public abstract float getMaxHeight();
  
  public abstract float getMeasuredWidth();
  
  public abstract float getMeasuredHeight();
  
  public abstract float getOffsetX();
  
  public abstract float getOffsetY();
}
