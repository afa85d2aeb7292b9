/*
 * Supplies the current total scale, to which Zoomer adds each animation step.
 */
package in.ubee.obfuscated;

public abstract interface ScaleProvider
{
  public abstract float getTotalScaled();
}
