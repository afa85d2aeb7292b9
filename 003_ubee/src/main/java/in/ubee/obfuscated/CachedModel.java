/*
 * Base for stored models that refresh themselves from the network: the constructor runs prepare
 * and then load. refreshIfStale starts a background update once the interval since lastUpdated has
 * passed, and markUpdated stamps the current time and saves.
 */
package in.ubee.obfuscated;

import android.content.Context;

public abstract class CachedModel extends ConfigModelBase
{
  @StoredField(key = "last_updating_timestamp@HYIDFaDFS")
  private long lastUpdated;
  
  public abstract Request getUrl();
  
  protected abstract void prepare();
  
  protected abstract long getUpdateIntervalMillis();
  
  public CachedModel(Context context)
  {
    prepare();
    load(context);
  }

  protected void refreshIfStale(Context context) {
    if (isStale())
      UpdateTaskRunner.startUpdate(context, getStorageKey(), this);
  }

  private boolean isStale() {
    // Example: lastUpdated 1000 with an interval of 60000 counts as stale once the clock passes
    // 61000.
    long nextUpdateTimestamp = lastUpdated + getUpdateIntervalMillis();
    return System.currentTimeMillis() > nextUpdateTimestamp;
  }

  public void markUpdated(Context context) {
    lastUpdated = System.currentTimeMillis();
    save(context);
  }
}
