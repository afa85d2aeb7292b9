/*
 * Callback told either which ad arrived or that none arrived.
 */
package in.ubee.api.ads;

public interface OnAdReceivedListener<T extends AdBase>
{
  public void onAdReceived(T ad);

  public void onNoAdReceived();
}
