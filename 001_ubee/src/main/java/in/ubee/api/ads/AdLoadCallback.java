/*
 * Callback receiving either a loaded advertisement or the exception that stopped loading.
 */
package in.ubee.api.ads;

import in.ubee.models.Advertisement;

public abstract interface AdLoadCallback<T extends Advertisement>
{
  public abstract void onAdLoaded(T t);

  public abstract void onAdFailed(Exception paramException);
}
