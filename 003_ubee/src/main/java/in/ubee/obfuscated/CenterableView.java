package in.ubee.obfuscated;

/**
 * What ZoomLayout.centralize reads of a view: the size and offset to centre, and isFixedSize as
 * whether to fit it to the screen.
 */
public abstract interface CenterableView
{
  public abstract float getCenteringWidth();
  
  public abstract float getCenteringHeight();
  
  public abstract float getCenteringOffsetX();
  
  public abstract float getCenteringOffsetY();
  
  public abstract boolean isFixedSize();
}
