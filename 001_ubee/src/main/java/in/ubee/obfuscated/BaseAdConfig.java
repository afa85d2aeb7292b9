/*
 * Timing settings for ad loading, with defaults set in prepare. The base class refreshes the
 * config every selfUpdateTime. AdLoader stamps lastUpdated2 after each fetch, and isUpdateDue
 * measures from that stamp.
 */
package in.ubee.obfuscated;

import android.content.Context;


public abstract class BaseAdConfig extends CachedModel
{
  private static final String TAG = BaseAdConfig.class.getSimpleName();
  private long lastUpdated2;

  @ConfigKey(key= "self_update_time")
  private long selfUpdateTime;

  @ConfigKey(key="wait_time")
  private long waitTime;

  @ConfigKey(key="valid_timestamp_for_previous_location")
  private long previousLocationValidTime;

  protected BaseAdConfig(Context context)
  {
    super(context);
  }

  @Override
  protected long getUpdateIntervalMillis() {
    return this.selfUpdateTime;
  }

  public void setLastUpdated(long lastUpdated2) {
    this.lastUpdated2 = lastUpdated2;
  }

  @Override
  protected void prepare()
  {
    // Defaults: 24 h self update, 5 min wait, and 1 min validity for the previous location.
    this.selfUpdateTime = 86400000L;
    this.waitTime = 300000L;
    this.previousLocationValidTime = 60000L;
  }

  public long getPreviousLocationValidTime() {
    return this.previousLocationValidTime;
  }

  public long getWaitTime()
  {
    return this.waitTime;
  }

  public boolean isUpdateDue()
  {
    // Strict comparison: with the 5 min default, exactly 300000 ms after the stamp is not yet due.
    // Before any stamp, lastUpdated2 is 0, so an update is due.
    return System.currentTimeMillis() - this.lastUpdated2 > this.waitTime;
  }
}
