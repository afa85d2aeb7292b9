/*
 * Lets a child apply the layout's scale itself; returning false makes ZoomLayout scale the canvas.
 */
package in.ubee.obfuscated;

public abstract interface ScaleAwareView
{
  public abstract boolean onDrawScaled(float paramFloat);
}
