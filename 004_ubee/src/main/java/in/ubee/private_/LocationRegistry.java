/*
 * Keeps one process-wide table of location listeners and feeds them results that arrive as
 * broadcasts. Each public entry point forwards to the singleton, which posts the actual change
 * onto its LooperThread. The receiver is registered with that thread's handler, so registration
 * changes and broadcasts are both handled on that one thread. A broadcast updates the cached last
 * fix and report, the LocationCacheManager and then every registration. Each change to the set of
 * registrations recomputes the strongest wanted LocationType, which either starts updates or
 * switches to power saving. start must be called before any broadcast is received.
 */
package in.ubee.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import in.ubee.api.SdkState.Product;
import in.ubee.api.location.LocationBroadcasts;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.listeners.LocationResultListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationMetadata.LocationSourceType;
import in.ubee.api.models.LocationReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationRegistry
    extends BroadcastReceiver
    implements Thread.UncaughtExceptionHandler
{

    private static final String TAG = LogTags.tagFor(LocationRegistry.class);

    /**
     * PASSIVE registrations only receive results; ACTIVE ones also trigger a location request when
     * added and count toward computeState.
     */
    public enum Mode {
        PASSIVE, ACTIVE
    }

    /**
     * Age after which refreshIfStale asks for a new location, measured against lastRequestTime: 60
     * minutes.
     */
    private static final long MAX_AGE_MS = TimeUnit.MINUTES.toMillis(60);

    /**
     * Keyed by the caller's listener, so registering the same listener again replaces its entry.
     */
    protected final HashMap<LocationResultListener, Registration> registrations;
    private LocationFix lastLocation;
    private LocationError lastError;
    /**
     * Last report received, kept even when the fix is null; it must be non-null for
     * addRegistration to replay a cached result.
     */
    private LocationReport lastErrorMessage;
    private LooperThread handler;
    /**
     * Guards startReceiver so the receiver is registered at most once per process.
     */
    private AtomicBoolean started;
    private static volatile LocationRegistry instance;
    /**
     * Strongest LocationType currently asked of the service; updateState only acts when
     * computeState returns something different.
     */
    private LocationType currentState;
    /**
     * elapsedRealtime of the last requestLocation call, zero until the first one.
     */
    private long lastRequestTime;

    protected LocationRegistry(Context context) {
        AppContext.init(context);

        currentState = LocationType.POWER_SAVING;
        registrations = new HashMap<LocationResultListener, Registration>();
        started = new AtomicBoolean(false);

        // Passes the registry itself, which implements Thread.UncaughtExceptionHandler, to the
        // looper thread that runs all posted work and receives broadcasts.
        handler = new LooperThread("InLocoMedia Receiver", this);
    }

    /**
     * Registers the broadcast receiver; until this runs, registrations are stored but no location
     * broadcast reaches them.
     */
    public synchronized static void start(Context context) {
        getInstance(context).startReceiver();
    }

    /**
     * The static entry points share one shape: the singleton is created on first use and the work
     * is posted to its thread, so they return before the change takes effect.
     */
    public static <T extends LocationResultListener> void register(Context context, final T listener, final ResultHandler<T> handler, final Mode mode) {
        getInstance(context).addRegistration(listener, handler, mode);
    }

    public static <T extends LocationResultListener> void registerActive(Context context, final T listener, final ResultHandler<T> handler) {
        getInstance(context).addRegistration(listener, handler, Mode.ACTIVE);
    }

    /**
     * Default and tagged registrations are one-shot: each gets one result newer than its request
     * and is then removed; the default one uses a null tag.
     */
    public static <T extends LocationResultListener> void registerDefault(Context context, final T listener, final ResultHandler<T> handler) {
        getInstance(context).setTag(listener, handler, null);
    }

    public static <T extends LocationResultListener> void registerTagged(Context context, final T listener, final ResultHandler<T> handler, final String tag) {
        getInstance(context).setTag(listener, handler, tag);
    }

    /**
     * Switches the service to power saving directly; registrations and currentState are left as
     * they are.
     */
    public static void stop(Context context) {
        getInstance(context).stopUpdates();
    }

    public static void unregister(Context context, final LocationResultListener listener) {
        getInstance(context).removeRegistration(listener);
    }

    public static void unregisterTag(Context context, final String forTag) {
        getInstance(context).removeByTag(forTag);
    }

    /**
     * Double-checked locking over the volatile field creates the instance once, and only the
     * application context is passed on.
     */
    private static LocationRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationRegistry.class) {
                if (instance == null) {
                    instance = new LocationRegistry(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Works on the singleton rather than on this, needs ApiValidator to report the location
     * service as present, and discards any exception thrown while registering.
     */
    private void startReceiver() {
        if (ApiValidator.hasLocationService(AppContext.get())) {
            LocationRegistry registry = getInstance(AppContext.get());

            if (registry.started.compareAndSet(false, true)) {
                try {
                    // Passing the looper thread's handler makes onReceive run on that thread, the
                    // same one that applies registration changes.
                    registry.handler.ensureStarted();
                    // API 33 and later take an export flag; RECEIVER_NOT_EXPORTED keeps other apps
                    // from sending to this receiver.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        AppContext.get().registerReceiver(registry, createFilter(AppContext.get()), null, registry.handler.getHandler(), Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        AppContext.get().registerReceiver(registry, createFilter(AppContext.get()), null, registry.handler.getHandler());
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Adds a long-lived registration (immediate is true), so every later broadcast reaches it; an
     * existing entry for the listener is replaced.
     */
    private <T extends LocationResultListener> void addRegistration(final T listener, final ResultHandler<T> handler, final Mode mode) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Registration registration = new Registration();
                registration.mode = mode;
                registration.immediate = true;
                registration.listener = handler;
                // Deliver the last known result to the new listener right away
                if (lastErrorMessage != null) {
                    registration.location = lastLocation;
                    registration.report = lastErrorMessage;
                    LocationError error = lastError;

                    if (error == null) {
                        error = handler.checkError(lastLocation, lastErrorMessage);
                    }

                    if (error != null) {
                        handler.onError(listener, error, lastErrorMessage);
                    } else if (lastLocation != null) {
                        handler.onResult(listener, lastLocation, lastErrorMessage, lastLocation.toLocation());
                    }
                }

                registrations.put(listener, registration);
                // The entry is put in first so that the new listener's LocationType counts in
                // computeState.
                updateState();

                // Only ACTIVE registrations trigger a fresh request; PASSIVE ones wait for the
                // next broadcast.
                if (mode != Mode.PASSIVE) {
                    requestLocation(handler);
                }
            }
        });
    }

    /**
     * Reuses the listener's live registration; otherwise it makes a new one with immediate false
     * and no mode, so it never raises computeState and is removed after its first qualifying
     * result.
     */
    public <T extends LocationResultListener> void setTag(final T listener, final ResultHandler<T> handler, final String tag) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Registration registration = registrations.get(listener);

                // A done entry is replaced because notifyRegistration and notifyError skip done
                // registrations.
                if (registration == null || registration.done) {
                    registration = new Registration<T>();
                    registration.listener = handler;
                }

                registration.tag = tag;
                // Wall-clock milliseconds, which isStale compares with the report's UBEE_LOCATION
                // timestamp, so only a fix stamped after this moment is delivered.
                registration.requestTime = System.currentTimeMillis();
                registrations.put(listener, registration);
                updateState();
                requestLocation(handler);
            }
        });
    }

    /**
     * Both values are elapsedRealtime readings, and lastRequestTime is zero before any request.
     * The request uses a DefaultResultHandler's options and adds no registration.
     */
    public void refreshIfStale() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TimeUtils.isIntervalElapsed(lastRequestTime, MAX_AGE_MS)) {
                    requestLocation(new DefaultResultHandler());
                }
            }
        });
    }

    /**
     * Only the location action is handled, so the stopped action in the filter matches no branch.
     * Either extra may be missing and is then passed on as null.
     */
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (LocationBroadcasts.getLocationAction(AppContext.get()).equals(action)) {
            LocationFix fix = null;
            LocationReport report = null;

            if (intent.hasExtra("location_service.message_tag")) {
                fix = (LocationFix) intent.getSerializableExtra("location_service.message_tag");
            }

            if (intent.hasExtra("location_service.error_message_tag")) {
                report = (LocationReport) intent.getSerializableExtra("location_service.error_message_tag");
            }

            onLocationReceived(fix, report);
        }
    }

    /**
     * postAtFront puts the removal ahead of work already queued on the thread.
     */
    private void removeRegistration(final LocationResultListener listener) {
        handler.postAtFront(new Runnable() {
            @Override
            public void run() {
                registrations.remove(listener);
                updateState();
            }
        });
    }

    /**
     * Removes every registration whose tag equals the given one; the tag must not be null, since
     * equals is called on it.
     */
    private void removeByTag(final String tag) {
        handler.postAtFront(new Runnable() {
            @Override
            public void run() {
                List<LocationResultListener> registrationList = getByTag(tag);

                if (!registrationList.isEmpty()) {
                    for (LocationResultListener reg : registrationList) {
                        registrations.remove(reg);
                    }
                }
            }
        });
    }

    /**
     * Clears lastError so that registrations added later judge the cached fix with their own
     * checkError. notifyRegistration only posts removals, so the map is not changed while this
     * loop iterates.
     */
    private void onLocationReceived(LocationFix fix, LocationReport report) {
        lastErrorMessage = report;
        lastLocation = fix;
        lastError = null;
        LocationCacheManager.getInstance(AppContext.get()).onLocationUpdate(fix, report);

        for (Map.Entry<LocationResultListener, Registration> entry : registrations.entrySet()) {
            this.notifyRegistration(fix, report, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Keeps the report but drops the cached fix, so addRegistration replays this error to new
     * listeners.
     */
    private void onLocationError(LocationError error, LocationReport report) {
        lastErrorMessage = report;
        lastError = error;
        lastLocation = null;

        for (Map.Entry<LocationResultListener, Registration> entry : registrations.entrySet()) {
            this.notifyError(error, report, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Example for a one-shot entry: with requestTime 1000, a report stamped 1500 delivers the
     * result, marks the entry done and queues its removal. A report stamped 900 delivers nothing
     * and leaves the entry waiting.
     */
    public <T extends LocationResultListener> void notifyRegistration(final LocationFix fix, final LocationReport report, final T listener, final Registration<T> registration) {
        if (registration.done) {
            return;
        }
        // The handler decides whether this fix and report count as an error for its listener.
        LocationError error = registration.listener.checkError(fix, report);
        final ResultHandler handler = registration.listener;

        if (error == null) {
            final Location location = fix.toLocation();

            if (registration.immediate || isStale(report, registration.requestTime)) {
                registration.requestTime = 0;
                registration.location = fix;
                registration.report = report;
                registration.error = null;
                final LocationResultListener finalListener = listener;

                // Callbacks are posted rather than called, so listeners run after the current
                // broadcast loop has finished.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(finalListener, fix, report, location);
                    }
                });

                // Immediate registrations stay for further results; the others are answered once
                // and removed.
                if (!registration.immediate) {
                    registration.done = true;
                    removeRegistration(finalListener);
                }
            }
        } else if (registration.immediate || isStale(report, registration.requestTime)) {
            registration.requestTime = 0;
            notifyError(error, report, listener, registration);

            if (!registration.immediate) {
                registration.done = true;
                removeRegistration(listener);
            }
        }
    }

    /**
     * Delivers only when the error differs from the one this registration last received, so a
     * repeated error is reported once; error must be non-null.
     */
    public <T extends LocationResultListener> void notifyError(final LocationError error, final LocationReport report, final T listener, final Registration<T> registration) {
        if (registration.done) {
            return;
        }

        if (!error.equals(registration.error)) {
            registration.location = null;
            registration.error = error;
            registration.report = report;

            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    registration.listener.onError(listener, error, report);
                }
            });
        }
    }

    private static IntentFilter createFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationBroadcasts.getLocationAction(context));
        // Both actions reach onReceive through this filter.
        filter.addAction("in.ubee.service.stopped");

        return filter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Reports the throwable, then builds a report with UBEE_SERVICE and UBEE_LOCATION marked
        // failed. The UBEE_LOCATION timestamp is the current time, so one-shot registrations
        // requested earlier pass isStale and also receive INTERNAL_ERROR.
        ErrorReporter.report(TAG, throwable, Product.LOCATION);

        LocationReport report = new LocationReport();
        LocationMetadata ubeeServiceMeta = new LocationMetadata(LocationSourceType.UBEE_SERVICE);
        ubeeServiceMeta.setSuccess(false);
        report.addMetadata(ubeeServiceMeta);

        LocationMetadata ubeeLocationMeta = new LocationMetadata(LocationSourceType.UBEE_LOCATION);
        ubeeLocationMeta.setTimestamp(System.currentTimeMillis());
        ubeeLocationMeta.setSuccess(false);
        report.addMetadata(ubeeLocationMeta);

        onLocationError(LocationError.INTERNAL_ERROR, report);
    }

    private boolean isStale(LocationReport report, long requestTime) {
        // True only when the report carries UBEE_LOCATION metadata stamped after requestTime; a
        // requestTime of zero accepts any positive timestamp.
        LocationMetadata meta = report.getMetadata(LocationSourceType.UBEE_LOCATION);

        return meta != null && meta.getTimestamp() > requestTime;
    }

    /**
     * Returns the first handler that wants the given type; when several do, HashMap order decides
     * which one.
     */
    private ResultHandler findByState(LocationType type) {
        for (Registration registration : registrations.values()) {
            if (registration.listener.getLocationType() == type) {
                return registration.listener;
            }
        }

        return null;
    }

    /**
     * Acts only on a change of state. A stronger type restarts updates with the extras of one
     * handler that wants that type, or null extras if none does; POWER_SAVING stops them.
     */
    private void updateState() {
        LocationType type = computeState();

        if (currentState != type) {
            currentState = type;

            if (type != LocationType.POWER_SAVING) {
                Bundle locationExtras = null;
                ResultHandler handler = findByState(type);

                if (handler != null) {
                    locationExtras = handler.getExtras();
                }

                startUpdates(type, locationExtras);
            } else {
                stopUpdates();
            }
        }
    }

    protected void startUpdates(LocationType type, Bundle extras) {
        LocationBroadcasts.registerLocation(AppContext.get(), type, extras);
    }

    protected void stopUpdates() {
        LocationBroadcasts.startPowerSaving(AppContext.get());
    }

    protected void requestLocation(ResultHandler handler) {
        // Recorded for refreshIfStale.
        lastRequestTime = SystemClock.elapsedRealtime();
        LocationBroadcasts.requestLocation(AppContext.get(), handler.getRequestOptions());
    }

    @Nullable
    public LocationType computeState() {
        LocationType state = LocationType.POWER_SAVING;

        for (Registration locationRegistration : registrations.values()) {
            if (locationRegistration.mode == Mode.ACTIVE && locationRegistration.immediate) {
                state = LocationType.higher(locationRegistration.listener.getLocationType(), state);
            }
        }

        return state;
    }

    /**
     * Registrations with a null tag never match.
     */
    public List<LocationResultListener> getByTag(String tag) {
        List<LocationResultListener> registrationList = new ArrayList<LocationResultListener>();

        for (Map.Entry<LocationResultListener, Registration> entry : registrations.entrySet()) {
            if (tag.equals(entry.getValue().tag)) {
                registrationList.add(entry.getKey());
            }
        }

        return registrationList;
    }

    /**
     * Per-listener state: location, report and error hold what was last delivered, requestTime and
     * done drive one-shot delivery, and immediate marks entries added through addRegistration.
     */
    private static class Registration<T extends LocationResultListener> {
        LocationFix location;
        LocationReport report;
        LocationError error;
        ResultHandler<T> listener;
        Mode mode;
        String tag;
        long requestTime;
        boolean done;
        boolean immediate;
    }
}
