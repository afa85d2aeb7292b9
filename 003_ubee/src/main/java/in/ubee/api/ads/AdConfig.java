package in.ubee.api.ads;

import android.content.Context;

import in.ubee.obfuscated.CachedModel;
import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.Request;
import in.ubee.obfuscated.ServiceUrls;

/**
 * Configuration for the ads
 */
public final class AdConfig extends CachedModel {

    private static final String TAG = AdConfig.class.getSimpleName();

    private static AdConfig instance;

    @ConfigKey(key="self_update_time")
    private long selfUpdateTime;

    @ConfigKey(key="wait_time")
    private long waitTime;

    @ConfigKey(key="valid_timestamp_for_previous_location")
    private long validLocationTimestamp;

    private long lastFetchTime;

    public static AdConfig getInstance(Context context) {
        if(instance == null) {
            instance = new AdConfig(context);
        }

        // refreshIfStale runs on every access, so getInstance does more than return the instance.
        instance.refreshIfStale(context);

        return instance;
    }

    private AdConfig(Context context) {
        super(context);
    }

    /**
     * lastFetchTime starts at 0 in a new instance, so the first check is always stale. After a
     * fetch, the config stays fresh for waitTime, 300000 ms by default.
     */
    public boolean isStale() {
        if (System.currentTimeMillis() - lastFetchTime > waitTime) {
            return true;
        }

        return false;
    }

    public void setLastFetchTime(long lastFetchTime) {
        this.lastFetchTime = lastFetchTime;
    }

    @Override
    protected long getUpdateIntervalMillis() {
        // The interval the base class uses between refreshes; its default, set in prepare(), is
        // 86400000 ms.
        return this.selfUpdateTime;
    }

    public long getValidLocationTimestamp() {
        return this.validLocationTimestamp;
    }

    @Override
    public Request getUrl() {
        return ServiceUrls.getAdsConfigUrl();
    }

    @Override
    protected void prepare() {
        // By default we only refresh the ad configuration once per day
        this.selfUpdateTime = 86400000;

        // By default we do not request a new ad to the server until 5 minutes the last request passed
        this.waitTime = 300000;

        // By default we accept previous location information if they are lower to 1 minute ago the current time
        this.validLocationTimestamp = 60000;
    }

    @Override
    protected String getStorageKey() {
        return AdConfig.class.getPackage() + AdConfig.class.getSimpleName();
    }
}
