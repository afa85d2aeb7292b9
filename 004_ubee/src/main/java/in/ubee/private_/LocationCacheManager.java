/*
 * Keeps one process-wide merged LocationFix and persists it as JSON in the shared preferences file
 * "in.ubee.LocationCacheManager". The first getInstance call builds the instance and loads the
 * stored fix, falling back to an empty one. Each update asks an UpdateThrottle whether the
 * received fix differs enough from the previous one. If it does, the location and address of the
 * cached fix and then of the received fix are merged into a new fix, which is saved when valid.
 * The fix used for the next comparison is recorded on every call, accepted or not.
 */
package in.ubee.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;
import in.ubee.models.exceptions.InvalidMappingException;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches the latest location result and persists it to shared preferences.
 */
public final class LocationCacheManager {
    static final String TAG = LogTags.tagFor(LocationCacheManager.class);

    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);

    private static LocationCacheManager instance;

    private final Context context;
    private LocationFix cached;
    private UpdateThrottle throttle;
    private LocationFix lastPublished;
    private long lastUpdateTime;

    private LocationCacheManager(Context context) {
        this.context = context.getApplicationContext();
        throttle = new UpdateThrottle(TIMEOUT_MS);
        loadCached(context);
    }

    public synchronized static LocationCacheManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocationCacheManager(ctx);
        }
        return instance;
    }

    public static void update(Context ctx, LocationFix recvd) {
        if (recvd == null) {
            return;
        }

        final LocationCacheManager manager = LocationCacheManager.getInstance(ctx);
        // Compares against lastPublished, the fix passed to the previous call, not against the
        // merged cache.
        if (manager.throttle.accept(recvd, manager.lastPublished)) {
            // This is the base used to write/persist data
            LocationFix prev = new LocationFix();
            if (manager.cached == null) {
                prev = recvd;
            }
            else {
                // Received values are copied after cached ones so they win; for example, a cached
                // fix with location and address plus a received fix with only a location yields
                // the received location and the cached address.
                if (manager.cached.hasLocation()) {
                    manager.cached.copyLocationTo(prev);
                }
                if (manager.cached.hasAddress()) {
                    manager.cached.copyAddressTo(prev);
                }
                if (recvd.hasLocation()) {
                    recvd.copyLocationTo(prev);
                }
                if (recvd.hasAddress()) {
                    recvd.copyAddressTo(prev);
                }
                manager.cached = prev;
            }

            if (prev.isValid()) {
                SharedPreferences.Editor editor = prefs(manager.context).edit();
                // apply() queues the write to disk without blocking this call.
                editor.putString("in.ubee.LOCATION_RESULT_KEY", prev.parseToJSON().toString()).apply();
            }
        }

        // Runs even when the throttle rejected the fix, so the next comparison is made against
        // this one.
        manager.lastUpdateTime = SystemClock.elapsedRealtime();
        manager.lastPublished = recvd;
    }

    /**
     * Gets the currently cached data
     */
    public static LocationFix getCached(Context context) {
        return LocationCacheManager.getInstance(context).cached;
    }

    /**
     * Loads previously cached data from preferences
     */
    private void loadCached(Context context) {
        if (cached == null) {
            LocationFix sensor = null;
            String sensorJson = prefs(this.context).getString("in.ubee.LOCATION_RESULT_KEY", null);
            if (sensorJson != null) {
                try {
                    sensor = new LocationFix(new JSONObject(sensorJson));
                }
                catch (InvalidMappingException e) {
                    sensor = null;
                }
                catch (JSONException e) {
                    sensor = null;
                }
            }
            // Unreadable JSON or a failed mapping leaves an empty LocationFix, so cached is not
            // null once construction ends.
            if (sensor == null) {
                sensor = new LocationFix();
            }
            cached = sensor;
            // Starting lastPublished at the loaded fix makes the first update compare against the
            // stored data.
            lastPublished = cached;
        }
    }


    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("in.ubee.LocationCacheManager", Context.MODE_PRIVATE);
    }

    public void onLocationUpdate(LocationFix location, LocationReport recvd) {
        // The LocationReport is not used; only the fix is forwarded to update.
        update(this.context, location);
    }

    /**
     * Controls how often entities are stored.
     */
    static class UpdateThrottle {

        private final long minIntervalMs;

        /**
         * Zero until the first accepted update, then the SystemClock.elapsedRealtime value of the
         * latest one.
         */
        private long lastAcceptedTime;

        /**
         * Constructs a throttle with a minimal update interval.
         *
         * @param msBetweenUpdates duration in milliseconds
         */
        public UpdateThrottle(long msBetweenUpdates) {
            this.minIntervalMs = msBetweenUpdates;
        }

        public boolean accept(LocationFix entry, LocationFix last) {
            if (needsUpdate(entry, last)) {
                lastAcceptedTime = SystemClock.elapsedRealtime();
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * True when there is no previous fix, when a location appears or its latitude or longitude
         * differs, when an address or retail data appears that the previous fix lacked, or when
         * TimeUtils.isIntervalElapsed accepts lastAcceptedTime and the minimum interval. Losing an
         * address or retail data does not by itself count.
         */
        public boolean needsUpdate(LocationFix entry, LocationFix last) {
            if (last == null) {
                return true;
            }

            if (entry.hasLocation()) {
                if (!last.hasLocation()) {
                    return true;
                }
                else {
                    if (!entry.getLatitude().equals(last.getLatitude()) || !entry.getLongitude().equals(last.getLongitude())) {
                        return true;
                    }
                }
            }

            if (entry.hasAddress() && !last.hasAddress()) {
                return true;
            }

            if (entry.hasRetail() && !last.hasRetail()) {
                return true;
            }

            if (TimeUtils.isIntervalElapsed(lastAcceptedTime, this.minIntervalMs)) {
                return true;
            }
            return false;
        }
    }
}
