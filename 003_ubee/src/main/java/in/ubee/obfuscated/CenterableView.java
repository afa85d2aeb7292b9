package in.ubee.obfuscated;

/**
 * ZoomLayout.centralize reads the offsets as the view's width and height, getScale and
 * getRotationAngle as its offset, and isFixedSize as whether to fit it to the screen.
 */
public abstract interface CenterableView
{
  public abstract float getOffsetX();
  
  public abstract float getOffsetY();
  
  public abstract float getScale();
  
  public abstract float getRotationAngle();
  
  public abstract boolean isFixedSize();
}
