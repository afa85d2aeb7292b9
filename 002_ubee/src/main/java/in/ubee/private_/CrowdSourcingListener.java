/*
 * Switches this subscriber's registration with the location router between passive and active
 * listening, depending on whether incoming fixes need crowdsourcing. onLocationReceived drives
 * every switch. It activates once the inactive period since the last activation has passed. It
 * returns to passive after three fixes in a row that need no crowdsourcing, once the active time
 * has run out, or when a main-looper timer fires. Activation also takes a timed partial wake lock
 * when both permissions were granted at construction. The activation time is kept in shared
 * preferences, so the retry spacing persists across process restarts.
 */
package in.ubee.private_;

import in.ubee.api.SdkState;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.location.LocationSubscriber;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

import java.util.concurrent.TimeUnit;

// Singleton that switches its registration with the location router between passive and
// active listening while crowdsourcing is needed
public final class CrowdSourcingListener implements LocationSubscriber {

    private static final String TAG = LogTags.tagFor(CrowdSourcingListener.class);
    private final Context context;
    private final Handler handler;
    private final PowerManager powerManager;
    /**
     * Permissions are checked once at construction, so canHoldWakeLock does not see permissions
     * granted later.
     */
    private final boolean hasWakeLockPermission;
    private final boolean hasCoarsePermission;
    private PowerManager.WakeLock wakeLock;
    private boolean active;
    private static CrowdSourcingListener instance;
    private LocationFix lastLocation;
    /**
     * Counts fixes in a row that did not need crowdsourcing; any fix that needs it resets the
     * count to 0.
     */
    private int staleCount;

    private CrowdSourcingListener(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        hasWakeLockPermission = ApiValidator.hasPermission(context, android.Manifest.permission.WAKE_LOCK);
        hasCoarsePermission = ApiValidator.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Creates the single instance lazily; the context from the first call is kept and contexts
     * passed later are ignored.
     */
    public static synchronized CrowdSourcingListener getInstance(Context context) {
        if (instance == null) {
            instance = new CrowdSourcingListener(context);
        }
        return instance;
    }

    /**
     * Passive registration happens only when SdkConfig.verbose is set; otherwise this call leaves
     * the router untouched.
     */
    public void register() {
        if (SdkConfig.verbose) {
            LocationRouter.getInstance(context).addListener(this, LocationRouter.ListenerMode.PASSIVE);
        }
    }

    /**
     * Is called to set the router state to active or switch back to passive state;
     * in case of active state it saves the latest location.
     */
    @Override
    public void onLocationReceived(LocationFix location, LocationReport locationUpdate) {
        if (SdkConfig.sandbox) {
            // in sandbox mode any location inside a retail is treated as needing crowdsourcing
            location.setCrowdSourcingNeeded(location.getRetailId() != null);
        }

        this.lastLocation = location;
        if (lastLocation.isCrowdSourcingNeeded()) {
            staleCount = 0;
        } else {
            staleCount += 1;
        }

        // Activation needs all three: not already active, a fix that needs crowdsourcing, and more
        // than inactiveTime since the saved activation. Example: with an inactiveTime of 30 min
        // and the last activation 20 min ago, the listener stays passive.
        if (!active && lastLocation.isCrowdSourcingNeeded() && isRetryDue()) {
            final long timeToLive = ConfigManager.getCrowdConfig(context).getActiveTime();
            if (SdkConfig.locationDebug) {
                Log.d(TAG, "CrowdSourcingListener is switching to ActiveState for "
                        + TimeUnit.MILLISECONDS.toMinutes(timeToLive) + " min");
            }
            activate();
            // The timer ends the active window after activeTime; nothing cancels it, so it checks
            // active first and does nothing if the listener is already passive.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        try {
                            deactivate();

                            if (SdkConfig.locationDebug) {
                                Log.d(TAG, "CrowdSourcingListener is switching to passive state. "
                                        + "The user crowdsourcing limit was reached");
                            }

                            LocationRouter.getInstance(context).addListener(CrowdSourcingListener
                                    .this, LocationRouter.ListenerMode.PASSIVE);
                        } catch (final Throwable e) {
                            ErrorReporter.report(TAG, e, SdkState.Product.LOCATION, true);
                        }
                    }
                }
            }, timeToLive);

            // Saves the activation time; isRetryDue and isLimitReached both measure from it.
            saveTimestamp(context, System.currentTimeMillis());
            this.lastLocation = location;

        } else if (active && !lastLocation.isCrowdSourcingNeeded()
                && staleCount >= 3) {
            // Reached while active once three or more fixes in a row needed no crowdsourcing; one
            // such fix leaves the session running.
            if (SdkConfig.locationDebug) {
                Log.d(TAG, "CrowdSourcingListener is switching to PassiveState, "
                        + "the retail does not need crowdsourcing");
            }
            deactivate();
        } else if (active && isLimitReached()) {
            // Backs up the timer: any fix that arrives more than activeTime after the saved
            // activation also ends the active state.
            if (SdkConfig.locationDebug) {
                Log.d(TAG, "CrowdSourcingListener is switching to PassiveState after receiving "
                        + "location. The user crowdsourcing limit was reached");
            }
            deactivate();
        }
    }

    private void activate() {
        active = true;
        acquireWakeLock();
        LocationRouter.getInstance(context).addListener(this, LocationRouter.ListenerMode.ACTIVE);
    }

    private void deactivate() {
        active = false;
        releaseWakeLock();
        LocationRouter.getInstance(context).addListener(this, LocationRouter.ListenerMode.PASSIVE);
    }

    private boolean canHoldWakeLock() {
        return hasCoarsePermission && hasWakeLockPermission;
    }

    /**
     * The isHeld guard matters because a timed lock may already have expired; errors on release
     * are only logged.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (final Throwable e) {
                if (SdkConfig.locationDebug) {
                    Log.e(TAG, "Error while releasing WakeLock", e);
                }
            }
        }
    }

    /**
     * Drops any earlier lock, then takes a new non-reference-counted partial lock that times out
     * after activeTime, so the lock lapses even if deactivate never runs.
     */
    private void acquireWakeLock() {
        if (canHoldWakeLock()) {
            releaseWakeLock();
            final long timeToLive = ConfigManager.getCrowdConfig(context).getActiveTime();

            wakeLock = powerManager
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.setReferenceCounted(false);

            try {
                wakeLock.acquire(timeToLive);
            } catch (final Throwable e) {
                if (SdkConfig.locationDebug) {
                    Log.e(TAG, "Error while acquiring WakeLock", e);
                }
            }
        }
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.CROWDSOURCING;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    /**
     * True once more than inactiveTime ms have passed since the last activation; if no time was
     * saved, the stored value reads 0 and elapsed time counts from the epoch.
     */
    private boolean isRetryDue() {
        return System.currentTimeMillis() - getTimestamp(context)
                > ConfigManager.getCrowdConfig(context).getInactiveTime();
    }

    /**
     * Uses the same measure as isRetryDue, but against activeTime, which tells whether the active
     * window has run out.
     */
    private boolean isLimitReached() {
        return System.currentTimeMillis() - getTimestamp(context)
                > ConfigManager.getCrowdConfig(context).getActiveTime();
    }

    private static void saveTimestamp(Context context, long timestamp) {
        getPrefs(context).edit()
                .putLong("timestamp", timestamp).apply();
    }

    private static long getTimestamp(Context context) {
        return getPrefs(context).getLong("timestamp", 0);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("in.ubee.api.location.CSLocationListener",
                Context.MODE_PRIVATE);
    }
}
