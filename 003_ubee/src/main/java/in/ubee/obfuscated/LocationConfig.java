package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.models.IndoorPosition;

/**
 * Location settings read under the ConfigKey names, with defaults from prepare. Shared as a single
 * instance.
 */
public final class LocationConfig extends CachedModel {

    /**
     * This enum represents the type of the location.
     */
    private LocationType locationType;
    /**
     * The time from which the running time is measured.
     */
    private long startTime;
    /**
     * The number of consecutive location failures.
     */
    private int failureCount;
    /**
     * The interval in milliseconds at which this config updates itself.
     */
    @ConfigKey(name = "self_update_time")
    private long selfUpdateTime;

    @ConfigKey(name = "timeout_for_network_scan")
    private long networkScanTimeout;

    @ConfigKey(name = "timeout_for_gps_scan")
    private long gpsScanTimeout;
    /**
     * The minimum number of miliseconds between two provider scans.
     */
    @ConfigKey(name = "gps_scan_wait_time")
    private long gpsScanWaitTime;
    /**
     * The number of miliseconds after a precise location in which no provider scan is done.
     */
    @ConfigKey(name = "timeout_for_gps_scan_after_a_valid_location")
    private long gpsScanTimeoutAfterValid;
    /**
     * The time of the last provider scan.
     */
    private long lastLocationTime;
    /**
     * The wait time in milliseconds for fine location.
     */
    @ConfigKey(name = "wait_time_for_fine_location")
    private long fineLocationWaitTime;

    @ConfigKey(name = "location_wait_time_for_fine_background_location")
    private long fineBackgroundWaitTime;
    /**
     * The wait time in milliseconds for coarse location.
     */
    @ConfigKey(name = "location_wait_time_for_coarse_location")
    private long coarseLocationWaitTime;
    /**
     * The wait time in milliseconds for coarse scan.
     */
    @ConfigKey(name = "scan_wait_time_for_coarse_location")
    private long coarseScanWaitTime;
    /**
     * The wait time in milliseconds for the periodic scan wait time.
     */
    @ConfigKey(name = "scan_wait_time")
    private long scanWaitTime;
    /**
     * The wait time in milliseconds between two location requests
     */
    @ConfigKey(name = "location_wait_time")
    private long locationWaitTime;
    /**
     * Location wait time after location failures
     */
    @ConfigKey(name = "location_wait_time_after_failures")
    private long locationWaitTimeAfterFailures;
    /**
     * The wait time in milliseconds between two scans after location failures
     */
    @ConfigKey(name = "scan_wait_time_for_location_failures")
    private long scanWaitTimeAfterFailures;
    /**
     * The number of failures before switching to the background fine wait time
     */
    @ConfigKey(name = "threshold_for_location_failure")
    private int locationFailureThreshold;
    /**
     * The maximum number of failures. Above it, the wait times after failures are used
     * until a location succeeds.
     */
    @ConfigKey(name = "threshold_for_location_failures")
    private int locationFailuresThreshold;
    /**
     * The running time in milliseconds after which the background wait times are used.
     */
    @ConfigKey(name = "threshold_time_for_location_register")
    private long registerThresholdTime;
    /**
     * If it's true, Android GPS provider location will be used.
     */
    @ConfigKey(name = "should_use_gps_provider")
    private boolean useGpsProvider;
    /**
     * If it's true, Android Network provider location will be used.
     */
    @ConfigKey(name = "should_use_network_provider")
    private boolean useNetworkProvider;

    /**
     * The instance is created once, but every call may refresh it. ScanThread calls this on each
     * pass.
     */
    public static LocationConfig init(Context androidContext) {
        if (instance == null) {
            instance = new LocationConfig(androidContext);
        }
        instance.refreshIfStale(androidContext);
        return instance;
    }

    private LocationConfig(Context androidContext) {
        super(androidContext);
    }

    public void setLastLocationTime(final long locationTime) {
        this.lastLocationTime = locationTime;
    }

    /**
     * @return true if a provider scan is due
     */
    public boolean isStale() {

        // With both providers disabled, a provider scan is never due.
        if (isUseGpsProvider() || isUseNetworkProvider()) {
            // Check last valid record time
            if (((System.currentTimeMillis() - lastValidLocationTime) < gpsScanTimeoutAfterValid)) {
                return false;
            }
            // Due when no provider scan was done yet or the last one is old enough
            long lastLocationDuration = System.currentTimeMillis() - lastLocationTime;
            // lastLocationTime 0 means no provider scan yet, so one is due at once. After that one
            // is due every gpsScanWaitTime (default 30 min).
            if (lastLocationTime == 0 || lastLocationDuration >= gpsScanWaitTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used for determining whether the current location is stale and should be updated
     *
     * @return true if the location wait time has elapsed since the last recorded result
     */
    public boolean isScanDue() {
        // Strictly greater. lastScanAttemptTime starts at 0, so the first check is always due.
        return (System.currentTimeMillis() - lastScanAttemptTime) > getLocationWaitTime();
    }

    /**
     * @return the required period of time in milliseconds that we should wait before we do
     * periodic scan.
     */
    public long getScanWaitTime() {

        // If setStartTime was never called, startTime is 0, runningTime spans the whole epoch and
        // the background branches win.
        long runningTime = System.currentTimeMillis() - startTime;
        LocationType locationType = getLocationType();
        // The failure cap is checked before the type. Defaults: over 15 failures gives 1800000.
        // FINE with 6 to 15 failures or after 3 h gives 60000, otherwise 2000. COARSE in the first
        // 3 h gives 16000. Anything else gives 300000.
        if (failureCount > locationFailuresThreshold) {
            String message = "getScanWaitTime: Passed the maximum threshold";
            return scanWaitTimeAfterFailures;

        } else if (locationType == LocationType.FINE) {
            if (failureCount > locationFailureThreshold) {
                String message = "getScanWaitTime: Passed the locationFailureThreshold but has not passed the maximum threshold";
                return fineBackgroundWaitTime;

            } else if (runningTime > registerThresholdTime) {
                String message = "getScanWaitTime: returning scan wait time for background fine location";
                return fineBackgroundWaitTime;

            } else {
                String message = "getScanWaitTime: LocationType fine";
                return fineLocationWaitTime;
            }
        } else {
            // After registerThresholdTime every non-FINE type, null included, gets scanWaitTime.
            if (runningTime > registerThresholdTime) {
                String message = "getScanWaitTime: returning scan wait time for background fine location";
                return scanWaitTime;
            } else if (locationType == LocationType.COARSE) {
                String message = "getScanWaitTime: LocationType coarse";
                return coarseScanWaitTime;
            }
        }

        String message = "getScanWaitTime: no type currently registered";

        return scanWaitTime;
    }

    /**
     * @return the required period of time in milliseconds that we should wait before
     * the next location can be generated.
     */
    private long getLocationWaitTime() {

        // Same branch order as getScanWaitTime. Defaults: COARSE in the first 3 h gives 15000,
        // after that or with no type 240000, and over 15 failures 1800000.
        long runningTime = System.currentTimeMillis() - startTime;
        LocationType locationType = getLocationType();
        if (failureCount > locationFailuresThreshold) {
            String message = "getLocationWaitTime: Passed the maximum threshold";
            return locationWaitTimeAfterFailures;

        } else if (locationType == LocationType.FINE) {
            if (failureCount > locationFailureThreshold) {
                String message = "getLocationWaitTime: Passed the locationFailureThreshold but has not passed the maximum threshold";
                return fineBackgroundWaitTime;

            } else if (runningTime > registerThresholdTime) {
                String message = "getLocationWaitTime: It's over the threshold for valid register";
                return fineBackgroundWaitTime;

            } else {
                String message = "getLocationWaitTime: LocationType fine";
                return fineLocationWaitTime;
            }
        } else {
            if (runningTime > registerThresholdTime) {
                String message = "getLocationWaitTime: exceeded the treshold time for valid register";
                return locationWaitTime;
            } else if (locationType == LocationType.COARSE) {
                String message = "getLocationWaitTime: LocationType coarse";
                return coarseLocationWaitTime;
            }
        }

        String message = "getLocationWaitTime: returning locationWaitTime";

        return locationWaitTime;
    }

    /**
     * Any result with a location hint resets the failure count. Only a result with precision also
     * moves lastValidLocationTime. A null result counts as a failure.
     */
    public void recordScanResult(final IndoorPosition scan) {
        lastScanAttemptTime = System.currentTimeMillis();
        // Track valid locations seen, and reset the failure count
        if (scan != null && scan.hasLocationHint()) {
            failureCount = 0;
            // Record the last time a valid fix was seen.
            if (scan.hasPrecision()) {
                lastValidLocationTime = scan.getTimestamp();
            }
        } else {
            failureCount++;
        }
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    /**
     * The type accessors synchronize on this config instance.
     */
    public synchronized LocationType getLocationType() {
        return locationType;
    }

    public synchronized void setLocationType(final LocationType type) {
        locationType = type;
    }

    /**
     * Default 86400000 ms, which is 24 h.
     */
    @Override protected long getUpdateIntervalMillis() {
        return selfUpdateTime;
    }

    public boolean isUseGpsProvider() {
        return useGpsProvider;
    }

    public boolean isUseNetworkProvider() {
        return useNetworkProvider;
    }

    public long getNetworkScanTimeout() {
        return networkScanTimeout;
    }

    public long getGpsScanTimeout() {
        return gpsScanTimeout;
    }

    @Override public Request getUrl() {
        return ServiceUrls.getLocationServiceConfigUrl();
    }

    /**
     * Defaults in milliseconds: 86400000 = 24 h, 10800000 = 3 h, 3600000 = 1 h, 1800000 = 30 min,
     * 300000 = 5 min. The network provider is on and GPS is off.
     */
    @Override protected void prepare() {
        selfUpdateTime = 86400000L;
        networkScanTimeout = 15000L;
        gpsScanTimeout = 30000L;
        gpsScanWaitTime = 1800000L;
        scanWaitTime = 300000L;
        scanWaitTimeAfterFailures = 1800000L;
        gpsScanTimeoutAfterValid = 3600000L;
        fineLocationWaitTime = 2000L;
        fineBackgroundWaitTime = 60000L;
        coarseLocationWaitTime = 15000L;
        coarseScanWaitTime = 16000L;
        locationWaitTime = 240000L;
        locationWaitTimeAfterFailures = 1800000L;
        locationFailureThreshold = 5;
        locationFailuresThreshold = 15;
        registerThresholdTime = 10800000L;
        useNetworkProvider = true;
        useGpsProvider = false;
    }

    @Override protected String getStorageKey() {
        return "LocationConfig";
    }

    private long lastScanAttemptTime;
    private long lastValidLocationTime;
    private static LocationConfig instance;
}
