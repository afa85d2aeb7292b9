/*
 * Collects crowdsourced traces: wifi scans from onLocationData, retail identifications from
 * onLocationResult and movement samples from onSample are gathered into a TraceSegment and a
 * BSSID-keyed map of access points for the current retail ID. When that ID changes or times out,
 * when samples pause too long, and on stop, the access points go to the secondary LogStore and the
 * filtered trace goes to the primary one. Then maybeUpload may start a LogUploader thread that
 * sends both per retail ID. The data callbacks and start/stop are synchronized, and the uploader
 * calls finishIfStopped when it ends, so running turns false only once both stop and any upload
 * are done.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import in.ubee.api.SdkConfig;
import in.ubee.api.Services;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationRequest;
import in.ubee.api.profile.DeviceProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class CrowdSourcer implements SampleListener, Thread.UncaughtExceptionHandler {
    private static final String TAG = LogTags.tagFor(CrowdSourcer.class);

    private Context context;
    private LocationTracker callback;
    private CrowdSourcingConfig config;
    /**
     * profileId is the device ID read once in init; locationKey is refilled from the app session
     * each time an upload starts.
     */
    private String profileId, locationKey;

    /**
     * primaryLog holds trace segments capped by getMaxLogStorage, secondaryLog holds access-point
     * records capped by getMaxWifiInfoStorage; each has its own root directory.
     */
    private LogStore primaryLog, secondaryLog;
    private LogUploader uploader;

    /**
     * Retail ID of the current session, or null when none is known; latitude and longitude are NaN
     * unless the identifying result carried coordinates.
     */
    private String retailId;
    private float latitude;
    private float longitude;
    private TraceSegment currentSegment;
    /**
     * End time of the last accepted movement sample, in the samples' own time base; compared with
     * getMaxSecsBetweenSteps to split traces.
     */
    private double lastSampleTime;
    /**
     * lastFixTime and lastSendTime are SystemClock.elapsedRealtime milliseconds: when a non-null
     * retail ID was last seen, and when upload() last ran.
     */
    private long lastFixTime;
    private long lastSendTime;
    /**
     * Access points seen in this session, keyed by BSSID so a later scan of the same access point
     * replaces the earlier record.
     */
    private Map<Long, ApRecord> pendingWifi;
    /**
     * running stays true after stop while an upload thread is alive; stopped makes the data
     * callbacks return early.
     */
    private boolean running;
    private boolean stopped;
    /**
     * Whether the current retail ID arrived with confirmed true; without it flushSegments discards
     * the trace.
     */
    private boolean retailConfirmed;

    public CrowdSourcer(Context context, LocationTracker callback) {
        init(context, callback);
    }

    private void init(Context context, LocationTracker callback) {
        this.context = context;
        this.profileId = DeviceProfile.getDeviceId(context);
        this.config = ConfigManager.getCrowdConfig(context);
        this.callback = callback;

        File primaryDir = StorageLocations.INSTANCE.getPrimaryDir(context);
        this.primaryLog = new LogStore(primaryDir);
        this.primaryLog.setMaxBytes(config.getMaxLogStorage());
        File secondaryDir = StorageLocations.INSTANCE.getSecondaryDir(context);
        this.secondaryLog = new LogStore(secondaryDir);
        this.secondaryLog.setMaxBytes(config.getMaxWifiInfoStorage());

        this.retailId = null;
        this.currentSegment = new TraceSegment(null);
        this.lastSampleTime = 0;
        this.lastFixTime = 0;
        this.lastSendTime = 0;
        this.uploader = null;
        this.pendingWifi = new TreeMap<Long, ApRecord>();
        this.retailConfirmed = false;
        // With lastSendTime at 0, the interval check passes here once the device has been up
        // longer than the send interval, so logs already on disk can go out right away.
        maybeUpload();

        running = true;
    }

    /**
     * Resets the trace and cached access points but keeps the retail ID and its timeout, so a
     * quick restart continues the same session.
     */
    public synchronized void start() {
        if (SdkConfig.locationDebug) {
            Log.i(TAG, "Starting CrowdSourcing...");
        }
        running = true;
        stopped = false;
        pendingWifi.clear();
        currentSegment = new TraceSegment(null);
    }

    public synchronized void stop() {
        if (SdkConfig.locationDebug) {
            Log.i(TAG, "Stopping CrowdSourcing...");
        }
        // Set first so callbacks arriving later are ignored; the flushes below still use the
        // current retail ID and confirmation.
        stopped = true;
        flushWifi();
        flushSegments();

        primaryLog.closeLogFile();
        secondaryLog.closeLogFile();

        // If an upload thread is still running, running stays true and that thread's call to
        // finishIfStopped completes the shutdown.
        if (uploader == null || !uploader.isAlive()) {
            running = false;
            callback.checkIdle();
        }
    }

    public synchronized void onLocationData(LocationRequest data) {
        if (stopped) {
            return;
        }

        if (!data.isValid()) {
            return;
        }

        // A retail ID not refreshed for longer than getMaxTimeWithoutRetail is dropped;
        // startSession(null) first flushes the data gathered under it.
        if (retailId != null) {
            if (SystemClock.elapsedRealtime() - lastFixTime > config.getMaxTimeWithoutRetail()) {
                startSession((String) null);
            }
        }
        if (SdkConfig.locationDebug) {
            Log.i(TAG, "CrowdSourcing has received LocationData");
        }
        // Add all wifi info to cache
        for (WifiScanEntry r : data.getReadings()) {
            ApRecord info = new ApRecord(r, data.getWifiScan());
            pendingWifi.put(info.getBssid(), info);
        }

        // Each valid scan becomes a fix in the trace; movement samples arriving afterwards attach
        // to it.
        WifiScanBatch fix = WifiScanBatch.fromScanResults(data.getReadings(), data.getWifiScan());
        currentSegment.addFix(fix);
    }

    public synchronized void onLocationResult(LocationFix result, boolean confirmed) {
        if (stopped) {
            return;
        }

        // A null ID shortly after a valid one is ignored until the retail timeout has passed
        if (result.getRetailId() == null && retailId != null &&
                SystemClock.elapsedRealtime() - lastFixTime < config.getMaxTimeWithoutRetail()) {
            if (SdkConfig.locationDebug) {
                Log.i(TAG, "CrowdSourcing has received retail id null, but had a valid one " + (SystemClock.elapsedRealtime() - lastFixTime)/TimeUnit.SECONDS.toMillis(1) + " seconds ago");
            }
            return;
        }

        // Covers a first ID, a different ID, and null after the timeout. Example with a 60000 ms
        // timeout: ID A at 0, null at 30000 is ignored above, null at 70000 ends session A here.
        // When the ID repeats, only lastFixTime is refreshed and the new confirmed flag is
        // ignored.
        if (!isSameRetailId(result.getRetailId())) {
            if (SdkConfig.locationDebug) {
                Log.i(TAG, "CrowdSourcing has received LocationResult");
            }
            // A switch to valid ID from no ID or different ID started new trace
            if (result.getLatitude() != null && result.getLongitude() != null) {
                startSessionAt(result.getRetailId(), (float) result.getLatitude().doubleValue(),
                        (float) result.getLongitude().doubleValue());
            } else {
                startSession(result.getRetailId());
            }
            // Assigned only after startSessionAt, whose flushSegments must still judge the old
            // session by the old flag.
            retailConfirmed = confirmed;

        } else if(result.getRetailId() != null){
            // Same non-null retail ID, so we're just resetting timeout
            lastFixTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onSample(MovementEvent sample) {
        if (stopped) {
            return;
        }

        if (!sample.isValid()) {
            return;
        }

        // A pause longer than getMaxSecsBetweenSteps closes the trace. lastSampleTime starts at 0,
        // so a first sample whose end time exceeds the limit also takes this path.
        if (sample.getEndTime() - lastSampleTime > config.getMaxSecsBetweenSteps()) {
            flushSegments();
            // Needed because flushSegments resets currentSegment only when it discards the trace.
            currentSegment = new TraceSegment(null);
        }

        if (retailId != null) {
            if (SystemClock.elapsedRealtime() - lastFixTime > config.getMaxTimeWithoutRetail()) {
                startSession((String) null);
            }
        }

        // TraceSegment drops the sample if no fix has been added yet.
        currentSegment.addSample(sample);
        lastSampleTime = sample.getEndTime();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        callback.uncaughtException(thread, throwable);
    }

    /**
     * Called from the LogUploader thread when it ends; if stop came during the upload, this
     * finishes it.
     */
    public synchronized void finishIfStopped() {
        if (stopped) {
            running = false;
            callback.checkIdle();
        }
    }

    private void startSession(String retailId) {
        startSessionAt(retailId, Float.NaN, Float.NaN);
    }

    /**
     * Order matters: pending access points are saved under the old retail ID before the map is
     * cleared, and the trace is flushed. Both files are then closed, so those logs are no longer
     * the current file and maybeUpload can pick them up. Only after that is the new ID stored.
     */
    private void startSessionAt(String retailId, float latitude, float longitude) {
        flushWifi();
        pendingWifi.clear();
        flushSegments();
        primaryLog.closeLogFile();
        secondaryLog.closeLogFile();
        maybeUpload();
        this.retailId = retailId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.currentSegment = new TraceSegment(null);
        // A null ID leaves lastFixTime alone; the timeout checks run only while an ID is set.
        if (retailId != null) {
            lastFixTime = SystemClock.elapsedRealtime();
        }
    }

    private void flushWifi() {
        // Nothing is saved without a retail ID, since records are stored per retail. The map is
        // not cleared here; startSessionAt and start do that.
        if (retailId != null && !pendingWifi.isEmpty()) {
            if (SdkConfig.locationDebug) {
                Log.i(TAG, "Logging new wifi info from: " + pendingWifi.size() + " access points");
            }
            secondaryLog.saveWifiInfo(retailId, pendingWifi.values());
        }
    }

    private void flushSegments() {
        // Traces for an unknown or unconfirmed retail ID are dropped.
        if (retailId == null || !retailConfirmed) {
            currentSegment = new TraceSegment(null);
            return;
        }

        // Walks the fix segments in order, building runs. A segment with samples whose centroid
        // accuracy is under getMaxDistanceBetweenScans joins the run. Anything else ends the run
        // with its fix appended as the closing entry, unless it is a sample-less segment whose
        // next sample-bearing segment starts within getMaxSecsBetweenSteps of the last sample
        // seen; such a segment is skipped and the run continues. A run is written only with at
        // least getMinFootprintsInSegment entries.
        TraceSegment sessionOutput = new TraceSegment(retailId, latitude, longitude);
        FixSegment lastSegment;
        // End time of the last sample in the latest non-empty segment; 0 until one is seen, so a
        // leading empty segment is compared against 0.
        double lastSegmentEndTime = 0;
        List<FixSegment> segments = currentSegment.getSegments();
        for (int segmentIdx = 0; segmentIdx < segments.size(); segmentIdx++) {
            lastSegment = segments.get(segmentIdx);
            boolean nextIsContinuous = false;
            if (lastSegment.isEmpty()) {
                FixSegment nextSegment = null;
                for (int nextIdx = segmentIdx + 1; nextIdx < segments.size(); nextIdx++) {
                    if (!segments.get(nextIdx).isEmpty()) {
                        nextSegment = segments.get(nextIdx);
                        break;
                    }
                }
                nextIsContinuous = nextSegment != null
                        && nextSegment.getSamples().get(0).getEndTime() - lastSegmentEndTime <= config.getMaxSecsBetweenSteps();
            } else {
                lastSegmentEndTime = lastSegment.getSamples().get(lastSegment.getSamples().size() - 1).getEndTime();
            }

            // Example with a minimum of 3: good, good, then empty with no close follower, then
            // good. This writes a run of three (two segments plus the empty one's fix), and the
            // trailing run of one is discarded.
            if (!lastSegment.isEmpty() && lastSegment.getCentroid().getAccuracy() < config.getMaxDistanceBetweenScans()) {
                sessionOutput.addSegment(lastSegment);

            } else if (!nextIsContinuous) {
                // A non-empty segment with poor accuracy always lands here, since nextIsContinuous
                // is only computed for empty ones.
                sessionOutput.addFix(lastSegment.getFix());
                if (sessionOutput.getSegments().size() >= config.getMinFootprintsInSegment()) {
                    primaryLog.writeSegment(sessionOutput);
                }
                sessionOutput = new TraceSegment(retailId, latitude, longitude);
            }
        }

        // Writes the last, unterminated run under the same minimum.
        if (sessionOutput.getSegments().size() >= config.getMinFootprintsInSegment()) {
            primaryLog.writeSegment(sessionOutput);
        }
    }

    /**
     * Starts {@link #uploader} when the send interval has passed, no upload is running, the
     * network is available and the oldest log is old enough; without wifi only while the
     * primary logs stay below the cellular size limit.
     */
    private void maybeUpload() {
        if (SdkConfig.sandbox) {
            Log.d(TAG, "Trying to send log data of files:\n" + primaryLog.describe() + "\nAnd perhaps:\n" + secondaryLog.describe());
        }
        // lastSendTime changes only when upload() runs, so any early return below is retried on
        // the next call without waiting.
        if (SystemClock.elapsedRealtime() - lastSendTime < config.getTimeBetweenTransmissionTentatives()) {
            return;
        }

        if (uploader != null && uploader.isAlive()) {
            return;
        }

        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        // Empty files are removed first so they do not count as sessions.
        primaryLog.cleanUp();
        // Long.MAX_VALUE when there are no finished non-empty logs, giving a negative age that
        // fails the check for any non-negative getMinCollectTime.
        long oldestTimestamp = primaryLog.getOldestTimestamp();
        if (System.currentTimeMillis() - oldestTimestamp < config.getMinCollectTime()) {
            return;
        }

        // Secondary files are not counted toward the cellular limit.
        if (!NetworkUtils.isWifiConnected(context)
                && primaryLog.getTotalSize() >= config.getMaxTransferenceOver3G()) {
            return;
        }
        upload();
    }

    private void upload() {
        if (SdkConfig.locationDebug) {
            Log.i(TAG, "Crowdsourcing is sending logs");
        }
        // Only retail IDs with primary logs are sent; their secondary access-point files go along,
        // while secondary files of other IDs wait.
        List<String> retailIds = primaryLog.getSessionNames();
        List<Pair<String, List<File>>> retails = new ArrayList<Pair<String, List<File>>>();
        for (String retailId : retailIds) {
            List<File> primaryLogs = primaryLog.getLogFiles(retailId);
            primaryLogs.addAll(secondaryLog.getLogFiles(retailId));

            retails.add(new Pair<String, List<File>>(retailId, primaryLogs));
        }

        // No thread starts when nothing is pending, but lastSendTime is still set, so the next
        // attempt waits a full interval.
        if (retails.size() != 0) {
            // The session is read now: the service sets it after this radio is built.
            AppCredentials session = Services.getSession(context);
            // An empty key is used when no session is available.
            this.locationKey = session != null ? session.getAppId() : "";
            uploader = new LogUploader(this, profileId, locationKey, retails);
            // Exceptions on the upload thread reach the callback through uncaughtException.
            uploader.setUncaughtExceptionHandler(this);
            uploader.start();
        }
        lastSendTime = SystemClock.elapsedRealtime();
    }

    private boolean isSameRetailId(String retailId) {
        // Null-safe equality: two nulls match, and null against a value does not.
        return this.retailId == retailId || (this.retailId != null && retailId != null && this.retailId.equals(retailId));
    }
}
