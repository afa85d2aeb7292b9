package in.ubee.obfuscated;

import android.graphics.drawable.Drawable;

/**
 * A floor map image: its drawable, its measured size, and the floor's size and offset, which
 * ZoomImageView reports as its centering size and offset.
 */
public abstract interface ZoomImageSource
{
  public abstract Drawable getDrawable();
  
  public abstract float getFloorX();
  
  public abstract float getFloorY();
  
  public abstract float getMeasuredWidth();
  
  public abstract float getMeasuredHeight();
  
  public abstract float getFloorWidth();
  
  public abstract float getFloorHeight();
}
