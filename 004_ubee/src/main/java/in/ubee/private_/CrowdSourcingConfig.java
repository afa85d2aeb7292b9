/*
 * Holds the crowdsourcing limits and timings that are fetched from a remote endpoint and persisted
 * through RemoteConfig. Fields tagged with JsonField are filled from the response keys named on
 * them. RemoteConfig.update calls resetToDefaults just before parsing, so every field starts from
 * its default before the response is applied. Getters expose the values, and the upgrade and
 * downgrade hooks have empty bodies.
 */
package in.ubee.private_;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import in.ubee.api.communication.RequestFactory;
import in.ubee.models.util.ModelBase;

/**
 * Configuration related to the crowdsourcing parameters of this SDK.
 *
 */
public final class CrowdSourcingConfig extends RemoteConfig {

    /**
     * Uses the same "self_update_time" key as RemoteConfig's selfUpdateTime field;
     * RemoteConfig.isUpdateDue reads that base field, not this one.
     */
    @ModelBase.JsonField(name = "self_update_time")
    private long mSelfUpdateTime;

    /**
     * Active time (in ms).
     */
    @ModelBase.JsonField(name = "active_time")
    private long mActiveTime;

    /**
     * Inactive time (in ms).
     */
    @ModelBase.JsonField(name = "inactive_time")
    private long mInactiveTime;

    /**
     * Maximum bytes allowed to transfer data using 3G (default is 30kB).
     */
    @ModelBase.JsonField(name = "max_transference_over_3g")
    private long mMaxTransferenceOver3G;

    /**
     * Maximum bytes allowed to store log data (default is 1MB).
     */
    @ModelBase.JsonField(name = "max_log_storage")
    private long mMaxLogStorage;

    /**
     * Maximum bytes allowed to store WiFi info data (default is 64kB).
     */
    @ModelBase.JsonField(name = "max_wifi_info_storage")
    private long mMaxWifiInfoStorage;

    /**
     * Time interval (in ms) to wait between 2 consecutive transmission attempts.
     */
    @ModelBase.JsonField(name = "time_between_transmission_tentatives")
    private long mTimeBetweenTransmissionTentatives;

    /**
     * Maximum time interval (in ms) without any retail event.
     */
    @ModelBase.JsonField(name = "max_time_without_retail")
    private long mMaxTimeWithoutRetail;

    /**
     * Minimum collect time (in ms).
     */
    @ModelBase.JsonField(name = "min_collect_time")
    private long mMinCollectTime;

    /**
     * Minimum footprint number to be in a same segment.
     */
    @ModelBase.JsonField(name = "min_footprints_in_segment")
    private int mMinFootprintsInSegment;

    /**
     * Maximum number of seconds between steps.
     */
    @ModelBase.JsonField(name = "max_secs_between_steps")
    private double mMaxSecsBetweenSteps;

    /**
     * Maximum distance between two scans.
     */
    @ModelBase.JsonField(name = "max_distance_between_scans")
    private double mMaxDistanceBetweenScans;


    /**
     * The default values in milliseconds: one day is 86,400,000, 30 minutes is 1,800,000, six
     * hours is 21,600,000, one hour is 3,600,000 and ten minutes is 600,000.
     */
    private final static long DEFAULT_SELF_UPDATE_TIME = TimeUnit.DAYS.toMillis(1);
    private static final long DEFAULT_ACTIVE_TIME = TimeUnit.MINUTES.toMillis(30);
    private static final long DEFAULT_INACTIVE_TIME = TimeUnit.HOURS.toMillis(6);
    private static final long DEFAULT_TRANSMISSION_RETRY_INTERVAL = TimeUnit.HOURS.toMillis(1);
    private static final long DEFAULT_MAX_TIME_WITHOUT_RETAIL = TimeUnit.MINUTES.toMillis(10);
    private static final long DEFAULT_MIN_COLLECT_TIME = TimeUnit.DAYS.toMillis(1);

    protected CrowdSourcingConfig(Context context) {
        // Version 0 is passed up to PersistentModel through RemoteConfig. The base constructor
        // calls resetToDefaults and then restore before this constructor body runs. This works
        // because none of these fields has an initializer that would overwrite the values
        // afterwards.
        super(context, 0);
    }

    @Override
    public Endpoint getUpdateSource() {
        return RequestFactory.getCrowdConfigEndpoint();
    }

    @Override
    public String getUniqueName() {
        return "CrowdConfig";
    }

    @Override
    protected void onUpgrade(int savedVersion, String savedJsonModel) {

    }

    @Override
    protected void onDowngrade(int savedVersion, String savedJsonModel) {

    }

    public long getActiveTime() { return mActiveTime; }

    public long getInactiveTime() {
        return mInactiveTime;
    }

    public long getMaxTransferenceOver3G() {
        return mMaxTransferenceOver3G;
    }

    public long getMaxLogStorage() {
        return mMaxLogStorage;
    }

    public long getMaxWifiInfoStorage() {
        return mMaxWifiInfoStorage;
    }

    public long getTimeBetweenTransmissionTentatives() {
        return mTimeBetweenTransmissionTentatives;
    }

    public long getMaxTimeWithoutRetail() {return mMaxTimeWithoutRetail; }

    public long getMinCollectTime() {
        return mMinCollectTime;
    }

    public int getMinFootprintsInSegment() { return mMinFootprintsInSegment; }

    public double getMaxSecsBetweenSteps() { return mMaxSecsBetweenSteps; }

    public double getMaxDistanceBetweenScans() {
        return mMaxDistanceBetweenScans;
    }

    @Override
    protected void resetToDefaults() {
        // RemoteConfig calls this in three places: before restore in the constructor, before each
        // parse in update, and after a successful clear.
        mSelfUpdateTime = DEFAULT_SELF_UPDATE_TIME;
        mActiveTime = DEFAULT_ACTIVE_TIME;
        mInactiveTime = DEFAULT_INACTIVE_TIME;
        // Byte limits: 30 * 1024 = 30,720 bytes for 3G transfer, 1024 * 1024 = 1,048,576 bytes for
        // log storage, and 64 * 1024 = 65,536 bytes for WiFi info storage. These match the 30kB,
        // 1MB and 64kB noted on the fields.
        mMaxTransferenceOver3G = 30 * 1024;
        mMaxLogStorage = 1024 * 1024;
        mMaxWifiInfoStorage = 64 * 1024;
        mMinCollectTime = DEFAULT_MIN_COLLECT_TIME;
        mTimeBetweenTransmissionTentatives = DEFAULT_TRANSMISSION_RETRY_INTERVAL;
        // A segment needs at least three footprints, steps may be at most 10.0 seconds apart, and
        // scans may be at most 30.0 apart; this code does not fix the unit of that distance.
        mMinFootprintsInSegment = 3;
        mMaxSecsBetweenSteps = 10.0;
        mMaxDistanceBetweenScans = 30.0;
        mMaxTimeWithoutRetail = DEFAULT_MAX_TIME_WITHOUT_RETAIL;
    }

    @Override
    public String toString() {
        return "CrowdSourcingConfig{" +
                "mSelfUpdateTime=" + mSelfUpdateTime +
                ", mActiveTime=" + mActiveTime +
                ", mInactiveTime=" + mInactiveTime +
                ", mMaxTransferenceOver3G=" + mMaxTransferenceOver3G +
                ", mMaxLogStorage=" + mMaxLogStorage +
                ", mMaxWifiInfoStorage=" + mMaxWifiInfoStorage +
                ", mTimeBetweenTransmissionTentatives=" + mTimeBetweenTransmissionTentatives +
                ", mMaxTimeWithoutRetail=" + mMaxTimeWithoutRetail +
                ", mMinCollectTime=" + mMinCollectTime +
                ", mMinFootprintsInSegment=" + mMinFootprintsInSegment +
                ", mMaxSecsBetweenSteps=" + mMaxSecsBetweenSteps +
                ", mMaxDistanceBetweenScans=" + mMaxDistanceBetweenScans +
                '}';
    }
}
