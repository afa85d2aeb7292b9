/*
 * Holds static fix history and turns it, with configuration from ConfigManager, into scan
 * decisions. onLocationResult and onGpsFix record when retail data and a successful GPS fix last
 * arrived, and count how many results in a row lacked retail data. getScanIntervalMs,
 * getLocationWaitMs and shouldScan read that history to choose intervals and whether to scan, and
 * reset clears all three values.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationReport;
import in.ubee.api.models.LocationRequest;

/**
 * Logic resolver for scan schedules
 */
public final class ScanScheduler {

    private static final String TAG = LogTags.tagFor(ScanScheduler.class);
    private static long lastGpsFixTime;
    private static int consecutiveNoFixes;
    private static long lastFixTime;

    private ScanScheduler() {

    }

    public static void onLocationResult(LocationFix result, LocationReport recvd) {
        // A result with retail data clears the no-fix streak and records its timestamp; any other
        // result adds one to the streak.
        if (result.hasRetail()) {
            // location info available
            consecutiveNoFixes = 0;
            lastFixTime = result.getTimestamp();
        }
        else {
            consecutiveNoFixes += 1;
        }
    }

    public static void onGpsFix(LocationRequest request, LocationReport recvd) {
        // Records the request's timestamp, not the current time, and only when the GPS metadata
        // reports success.
        if (recvd.getMetadata(LocationMetadata.LocationSourceType.GPS).isSuccess())
            lastGpsFixTime = request.getTimestamp();
    }

    public static long getScanIntervalMs(Context context, LocationType type) {
        final BootstrapConfig bootstrapConfig = ConfigManager.getBootstrapConfig(context);
        final ScanTimingConfig scanTimingConfig = ConfigManager.getSecurityConfig(context);

        String log = "";
        long scanInterval = 0;

        // CROWDSOURCING is exempt from this backoff; for other types, a streak longer than
        // getMaxNoFixCount switches to getNoFixIntervalMs.
        if (type != LocationType.CROWDSOURCING && getConsecutiveNoFixes() > bootstrapConfig.getMaxNoFixCount()) {
            log = "getScanIntervalTime: Passed the maximum retail not found threshold";
            scanInterval = bootstrapConfig.getNoFixIntervalMs();
        }
        else {
            // A null type is treated as COARSE, giving the low-frequency interval.
            if (type == null) {
                type = LocationType.COARSE;
            }
            switch (type) {
                case FINE:
                case SMART_TRACKING:
                case CROWDSOURCING:
                    log = "getScanIntervalTime: high frequency LocationType: " + type;
                    scanInterval = scanTimingConfig.getHighFrequencyScanIntervalMs();
                    break;
                // POWER_SAVING also reaches this default branch.
                case COARSE:
                default:
                    log = "getScanIntervalTime: low frequency LocationType: " + bootstrapConfig;
                    scanInterval = scanTimingConfig.getLowFrequencyScanIntervalMs();
                    break;
            }
        }
        return scanInterval;
    }

    public static boolean shouldScan(Context context) {

        final ScanTimingConfig scanTimingConfig = ConfigManager.getSecurityConfig(context);

        // Scanning is disabled in both modes
        if (!scanTimingConfig.isForegroundScanEnabled() && !scanTimingConfig.isBackgroundScanEnabled()) {
            return false;
        }

        final long fixTimeout = scanTimingConfig.getFixTimeoutMs();
        final long lastFixMillis = System.currentTimeMillis() - getLastFixTime();
        final long lastGpsFixMillis = System.currentTimeMillis() - getLastGpsFixTime();

        // Scans when no GPS fix has been recorded, or when both the last retail fix and the last
        // GPS fix are at least the fix timeout old; for example, with a timeout of 30000, fixes
        // 40000 and 10000 ago give false because the GPS fix is recent.
        return getLastGpsFixTime() == 0L
            || (lastFixMillis >= fixTimeout
            && lastGpsFixMillis >= fixTimeout);
    }

    public static boolean isWaitExpired(Context context, LocationType locationType, long lastDetailedScanTime) {
        long timeSinceLastDetailedScan = System.currentTimeMillis() - lastDetailedScanTime;
        // Strictly greater, so an elapsed time equal to the wait has not yet expired.
        return timeSinceLastDetailedScan > getLocationWaitMs(context, locationType);
    }

    private static long getLocationWaitMs(Context context, LocationType type) {
        final BootstrapConfig bootstrapConfig = ConfigManager.getBootstrapConfig(context);
        String log = "";
        // Unlike getScanIntervalMs, this backoff also applies to CROWDSOURCING.
        if (getConsecutiveNoFixes() > bootstrapConfig.getMaxNoFixCount()) {
            log = "getLocationWaitTime: Passed the maximum retail not found threshold";
            return bootstrapConfig.getNoFixIntervalMs();
        }
        else {
            if (type == null) {
                type = LocationType.COARSE;
            }
            switch (type) {
                case FINE:
                case SMART_TRACKING:
                    log = "getLocationWaitTime high frequency: LocationType " + type;
                    return bootstrapConfig.getHighFrequencyWaitMs();
                // CROWDSOURCING and POWER_SAVING fall to the default here and get the
                // low-frequency wait, though CROWDSOURCING gets the high-frequency interval in
                // getScanIntervalMs.
                case COARSE:
                default:
                    log = "getLocationWaitTime low frequency: LocationType " + type;
                    return bootstrapConfig.getLowFrequencyWaitMs();
            }
        }
    }

    public static boolean hasLocationChanged(LocationRequest current, LocationReport currentRecvd,
                                             LocationRequest previous, LocationReport previousRecvd) {
        // With no previous request or report nothing counts as changed; otherwise each XOR is true
        // only when its flag differs, so GPS success going from false to true is a change and both
        // staying true is not.
        if (previousRecvd == null || previous == null) {
            return false;
        }

        // If either the GPS status has changed or the received has changed
        return (currentRecvd.getMetadata(LocationMetadata.LocationSourceType.GPS)
            .isSuccess() ^
            previousRecvd.getMetadata(LocationMetadata.LocationSourceType.GPS)
                .isSuccess())
            || current.isValid() ^ previous.isValid();
    }

    public static long getLastGpsFixTime() {
        return lastGpsFixTime;
    }

    public static int getConsecutiveNoFixes() {
        return consecutiveNoFixes;
    }

    public static long getLastFixTime() {
        return lastFixTime;
    }

    /**
     * With lastGpsFixTime back at 0, shouldScan returns true until a GPS fix is recorded, as long
     * as some scanning mode is enabled.
     */
    public static void reset() {
        lastFixTime = 0L;
        lastGpsFixTime = 0L;
        consecutiveNoFixes = 0;
    }
}
