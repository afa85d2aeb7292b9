/*
 * Single broadcast receiver that takes location broadcasts from the location service and passes
 * them on to registered LocationSubscribers. It keeps the last fix and error, hands them to
 * LocationCacheManager, replays a valid last fix to newly added listeners, and calls every
 * listener on each broadcast. Each listener is stored with a mode. Only ACTIVE listeners decide
 * which LocationType is requested from LocationBroadcasts; with none, power saving is started
 * instead. Listener changes are posted to a main-looper handler, and the receiver is registered
 * with that same handler, so map updates and broadcast delivery run on the main thread.
 */
package in.ubee.private_;

import in.ubee.api.SdkState;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import in.ubee.api.SdkConfig;
import in.ubee.api.location.LocationSubscriber;
import in.ubee.api.location.LocationBroadcasts;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

public final class LocationRouter extends BroadcastReceiver {

    private static final String tag = LogTags.tagFor(LocationRouter.class);

    public static void start(Context context) {
        // Nothing is registered unless the location service is declared; in that case only a
        // warning is logged.
        if (ApiValidator.hasLocationService(context)) {
            getInstance(context).registerReceiver();
        } else {
            SdkLog.warn("Location Service not found. Did you declared the Location Service in your AndroidManifest file?");
        }
    }

    public enum ListenerMode {
        PASSIVE,
        ACTIVE;
    }

    private static LocationRouter instance;

    private final Context context;
    private final Handler handler;
    /**
     * Maps each subscriber to its mode. Re-adding a subscriber only replaces its mode.
     */
    private final HashMap<LocationSubscriber, ListenerMode> listeners = new HashMap<LocationSubscriber, ListenerMode>();
    /**
     * Overwritten by every location broadcast and replayed to listeners added later.
     */
    private LocationFix lastLocation;
    private LocationReport lastError;
    private LocationType activeSource;
    /**
     * Makes sure the receiver is registered only once, even if start is called repeatedly.
     */
    private AtomicBoolean registered;

    // Singleton!
    public static synchronized LocationRouter getInstance(Context context) {
        // The context from the first call is kept for the life of the process; contexts passed in
        // later calls are ignored.
        if (instance == null) {
            instance = new LocationRouter(context);
        }

        return instance;
    }

    private LocationRouter(Context context) {
        // All posted listener work and the receiver callbacks run on this main-looper handler.
        this.handler = new Handler(context.getMainLooper());
        this.activeSource = null;
        this.context = context;
        this.registered = new AtomicBoolean(false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();

            // Only the location action is handled here; any other matching action falls through
            // without effect.
            if (LocationBroadcasts.getLocationAction(context).equals(action)) {
                LocationFix location = null;
                LocationReport error = null;

                if (intent.hasExtra("location_service.message_tag")) {
                    location = (LocationFix) intent.getSerializableExtra("location_service.message_tag");
                }

                if (intent.hasExtra("location_service.error_message_tag")) {
                    error = (LocationReport) intent.getSerializableExtra("location_service.error_message_tag");
                }

                // A broadcast that has neither extra stores nulls, so the previous fix is no
                // longer replayed to new listeners.
                this.lastError = error;
                this.lastLocation = location;

                // The cache is updated before the listeners are notified.
                LocationCacheManager.getInstance(context).onLocationUpdate(location, error);

                notifyListeners(location, error);
            }

        } catch (Throwable e) {
            ErrorReporter.report(tag, e, SdkState.Product.LOCATION);
        }
    }

    public void addListener(final LocationSubscriber listener, final ListenerMode mode) {
        addListenerInternal(listener, mode, true);
    }

    public void addListenerInternal(final LocationSubscriber listener, final ListenerMode mode, final boolean notifyLast) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new listener first gets the last valid fix, if there is one, and then the
                    // source is recomputed.
                    if (!listeners.containsKey(listener)) {
                        listeners.put(listener, mode);

                        if (notifyLast) {
                            if (lastLocation != null && lastLocation.isValid()) {
                                listener.onLocationReceived(lastLocation, lastError);
                            }
                        }

                        updateSource();
                    } else {
                        listeners.put(listener, mode);
                    }

                    // Runs for both new and existing listeners. If the chosen source changed, the
                    // source is updated. Otherwise a listener with extras re-registers them with a
                    // null source, so a mode change that keeps the source can still pass new
                    // extras.
                    if (computeActiveSource() != activeSource) {
                        updateSource();
                    } else if (listener.getExtras() != null) {
                        LocationBroadcasts.registerLocation(context, null, listener.getExtras());
                    }

                } catch (Throwable e) {
                    ErrorReporter.report(tag, e, SdkState.Product.LOCATION);
                }
            }
        });
    }

    public void removeListener(final LocationSubscriber listener) {
        // Posted ahead of work already queued, so broadcasts still waiting on the handler are not
        // delivered to the removed listener.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    listeners.remove(listener);
                    updateSource();
                } catch (Throwable e) {
                    ErrorReporter.report(tag, e, SdkState.Product.LOCATION);
                }
            }
        });
    }

    public LocationSubscriber findListener(LocationType locationType) {
        final Set<LocationSubscriber> sources = listeners.keySet();
        for (LocationSubscriber source : sources) {
            // Returns the first match in HashMap iteration order, which is not defined when
            // several listeners share a type.
            if (source.getLocationType() == locationType) return source;
        }
        return null;
    }

    private void notifyListeners(LocationFix location, LocationReport error) {
        final Set<LocationSubscriber> locations = listeners.keySet();
        for (LocationSubscriber listener : locations) {
            // Listeners in both PASSIVE and ACTIVE mode receive every broadcast; the mode only
            // affects source selection.
            listener.onLocationReceived(location, error);
        }
    }

    private IntentFilter createIntentFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationBroadcasts.getLocationAction(context));
        filter.addAction("in.ubee.service.stopping");
        return filter;
    }

    private void registerReceiver() {
        if (registered.compareAndSet(false, true)) {
            try {
                // From API 33 the flagged overload is used to mark the receiver as not exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(this, createIntentFilter(context), null, handler, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(this, createIntentFilter(context), null, handler);
                }
            } catch (Throwable e) {
                if (SdkConfig.locationDebug) Log.e(tag, "Error while registering receiver or passive listener", e);
            }
        }
    }

    /**
     * synchronized because it is called from posted runnables and is also public.
     */
    public synchronized void updateSource() {
        LocationType nextSource = computeActiveSource();
        if (activeSource != nextSource) {
            // When no ACTIVE listener remains, power saving is requested and the remembered source
            // is cleared.
            if (nextSource == null) {
                LocationBroadcasts.startPowerSaving(context);
                activeSource = null;
            } else {
                activeSource = nextSource;
                Bundle extras = null;
                // Extras come from the first listener found with the new type, or are null if none
                // has that type.
                final LocationSubscriber listener = findListener(nextSource);
                if (listener != null) {
                    extras = listener.getExtras();
                }
                LocationBroadcasts.registerLocation(context, nextSource, extras);
            }
        }
    }

    /**
     * Iterates over the list of location listeners to check which location source should be currently requested.
     *
     * @return the LocationType that should be currently used or null if there is no active listeners
     */
    @Nullable
    public LocationType computeActiveSource() {
        LocationType result = null;
        for (LocationSubscriber listener: listeners.keySet()) {
            ListenerMode mode = listeners.get(listener);
            if (mode == ListenerMode.ACTIVE) {
                // The result is folded through LocationType.higher starting from null, so the last
                // value is what that method returns across all ACTIVE listeners' types; PASSIVE
                // listeners never affect it.
                result = LocationType.higher(listener.getLocationType(), result);
            }
        }
        return result;
    }
}
