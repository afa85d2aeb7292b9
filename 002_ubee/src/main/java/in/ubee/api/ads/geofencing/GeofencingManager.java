package in.ubee.api.ads.geofencing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.model.LatLng;

import in.ubee.api.SdkConfig;
import in.ubee.api.UbeeSdk;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.LocationUpdate;
import in.ubee.private_.CrashReporter;
import in.ubee.private_.Callback;
import in.ubee.private_.Checks;
import in.ubee.private_.DatabaseExecutor;
import in.ubee.private_.EntryDatabase;
import in.ubee.private_.GeofenceLocationListener;
import in.ubee.private_.LocationNotifier;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Coordinates the geofencing process.<br>
 * <br>
 * The following methods are used by this service:<br>
 * <ul>
 *     <li><strong>startGeofencing()</strong>: Starts the geofencing process. It will request a location update
 *     and then the microgeofences from the server. Once the server response is parsed, triggered microgeofences
 *     (containing 'Enter' transition in <i>initialTrigger</i>) will first be processed and then the macrogeofence
 *     will be registered with the Google Play Services and the other microgeofences will be stored locally.</li>
 *
 *     <li><strong>onGeofenceEvent()</strong>: Called when a geofence is triggered (a macrogeofence or a microgeofence).</li>
 *
 *     <li><strong>onGeofenceTransition()</strong>: Makes a location request for a given geofencing transition.</li>
 *
 *     <li><strong>handleTriggeredGeofences()</strong>: Called when a location is received and triggered geofences must be handled.
 *     This method also calls <strong>handlePollingLocation()</strong> directly for Enter transitions, unless a polling is running.</li>
 *
 *     <li><strong>onPollingAlarm()</strong>: Starts the polling process from the alarms. The interval between them is set
 *     by the <strong>outPollRate</strong> for Exit transitions and the smaller non-zero of <strong>inPollRate</strong>
 *     and <strong>outPollRate</strong> for Enter transitions. Results are notified by <strong>notifyPolling()</strong>.</li>
 *
 *     <li><strong>onLocationResult()</strong>: Called when a location update is received in several cases.</li>
 * </ul>
 */
public class GeofencingManager implements GeofenceLocationListener.Callback, Thread.UncaughtExceptionHandler {
    private static final String logTag = LogHelper.tagFor(GeofencingManager.class);

    private static volatile GeofencingManager instance;
    /**
     * Only the context passed on the first call is used. Later calls return the same instance
     * whatever context they pass.
     */
    public static GeofencingManager getInstance(@NonNull Context context) {
        if(instance == null) {
            synchronized(GeofencingManager.class) {
                if(instance == null) {
                    instance = new GeofencingManager(context);
                }
            }
        }

        return instance;
    }

    private final Context appContext;
    private final GeofenceDatabase geofenceStore;
    private final GeofenceLocationListener locationRequester;

    private final AtomicBoolean geofencingLocked; // To lock the geofencing request (available again once already processed)
    private final AtomicBoolean pollingLocked; // To lock the polling request (available again once already processed)

    private final List<GeofenceCallback> listeners;

    /**
     * Flips to true once per instance, so the body of refreshGeofences() runs at most once.
     */
    private AtomicBoolean started;


    /**
     * Constructs a new instance of this class
     * @param context
     *     Application's context
     */
    protected GeofencingManager(@NonNull Context context) {
        // The singleton keeps the application context, not the caller's context, so it does not
        // hold on to an Activity.
        appContext = context.getApplicationContext();
        geofenceStore = new GeofenceDatabase(context, this);
        locationRequester = new GeofenceLocationListener(context);
        geofencingLocked = new AtomicBoolean(false);
        pollingLocked = new AtomicBoolean(false);
        listeners = new ArrayList<>();
        started = new AtomicBoolean(false);
    }

    public void refreshGeofences(@Nullable final ArrayList<GeofenceCallback> callbacks) {
        // compareAndSet lets exactly one caller through. Later calls are ignored even when they
        // pass different callbacks.
        if (started.compareAndSet(false, true)) {
            DatabaseExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The stored listeners are replaced by the given callbacks. If the list
                        // ends up empty, nothing is registered or requested.
                        synchronized (listeners) {
                            listeners.clear();
                            if (callbacks != null)
                                listeners.addAll(callbacks);
                        }

                        if (hasListeners()) {
                            SimpleGeofence macro = geofenceStore.getMacroGeofence();
                            // expirationDate is compared with currentTimeMillis(), so it is epoch
                            // milliseconds. An unexpired stored macro geofence is reused and no
                            // server request is made.
                            if (macro != null && macro.expirationDate > System.currentTimeMillis()) {
                                if (SdkConfig.adsDebug)
                                    Log.i(logTag, "Registering database's macro geofences");

                                ArrayList<SimpleGeofence> geofences = geofenceStore.getAllGeofences();
                                // Passing null params skips the 'Enter' check, because no fresh
                                // location exists at this point.
                                registerMacroGeofences(geofences, macro.expirationDate, null);
                            } else {
                                startGeofencing();
                            }
                        }

                    } catch (Throwable e) {
                        uncaughtException(Thread.currentThread(), e);
                    }
                }
            });
        }
    }


    /**
     * Starts the geofencing process.
     * This method will cancel any pending geofences requests and it will then request a location.
     * The geofences will be requested by that location result and handled later.
     */
    public void start() {
        try {
            // The state is reset even when there are no listeners. Geofencing restarts only if at
            // least one listener is registered.
            resetState();
            if(listeners != null && listeners.size() > 0)
                startGeofencing();

        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }


    /**
     * Resets the geofencing state.
     * Any pending geofencing operations will be stopped and the GeofencingManager state will reset.
     * Nevertheless, registered listeners won't be removed.
     */
    private void resetState() {
        // The locks are cleared last, after the pending request, the geofences and the alarms are
        // cancelled, so the next startGeofencing() or startPolling() is not refused.
        locationRequester.cancel();

        // Cancel geofences
        GeofenceRegistrar.removeGeofences(appContext);

        // Cancel alarms
        GeofenceAlarms.cancelExpiration(appContext);
        GeofenceAlarms.cancelSleep(appContext);
        GeofenceAlarms.cancelPolling(appContext);

        // Reset locks
        geofencingLocked.set(false);
        pollingLocked.set(false);
    }

    /**
     * Adds a new callback closure to be called once geofencing events occur.
     * @param callback
     *     Callback to use to notify the geofencing results
     */
    public void addListener(GeofenceCallback callback) {
        try {
            synchronized (listeners) {
                // contains() uses equals(), so adding an equal callback twice leaves a single
                // entry.
                if(!listeners.contains(callback))
                    listeners.add(callback);
            }
        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    /**
     * Removes the provided listener from the list of registered callbacks.
     * @param callback
     *     Callback to remove
     */
    public void removeListener(GeofenceCallback callback) {
        try {
            synchronized (listeners) {
                listeners.remove(callback);
            }
        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    // Handlers

    /**
     * Starts the geofencing process.
     * This does nothing if the geofencing is locked.
     */
    protected void startGeofencing() {
        // Only one geofencing round runs at a time. The lock is released when the server request
        // succeeds or fails, or when onLocationResult() gets no location for operation 0.
        if(geofencingLocked.compareAndSet(false, true)) {
            // A pending sleep-alarm retry is dropped because this round replaces it.
            GeofenceAlarms.cancelSleep(appContext);
            // Operation 0 is geofencing. The result comes back through onLocationResult() and then
            // onGeofencingLocation().
            locationRequester.requestLocation(this, 0, null);

        } else if (SdkConfig.adsDebug) {
            Log.i(logTag, "Geofencing process started by GeofencingManager but it's locked.");
        }
    }

    /**
     * Called when a geofences request (geofencing) location is received.
     * @param params
     *     Triggered geofences params
     */
    protected void onGeofencingLocation(GeofenceRequestParams params) {
        requestGeofencesFromServer(params);
    }

    /**
     * Requests the geofences from the server and notifies the results according.
     * @param params
     *     Triggered geofences params
     */
    protected void requestGeofencesFromServer(final GeofenceRequestParams params) {
        try {
            // Both outcomes end by releasing geofencingLocked, which lets the next
            // startGeofencing() proceed.
            Callback<GeofencesServerModel> callback = new Callback<GeofencesServerModel>() {
                @Override
                public void onSuccess(GeofencesServerModel response) {
                    // commit() writes synchronously, so scheduleLocationRequest() further down
                    // already reads the new sleep duration under the same keys.
                    try {
                        if(SdkConfig.analyticsDebug)
                            EntryDatabase.insertEntry(appContext, "Geofences received: " + response);

                        // Store the new sleep time duration
                        appContext
                                .getSharedPreferences("etidoueidocgifeudeot", Context.MODE_PRIVATE)
                                .edit()
                                .putLong("eomokocooekco687ih", response.sleepDuration)
                                .commit();

                        // Clear other geofences so the macro geofence can clear any macro geofences registered previously
                        geofenceStore.clearGeofences();

                        // The store is cleared before the new list is inserted, so geofences from
                        // an earlier response never mix with these.
                        ArrayList<SimpleGeofence> geofences = response.getGeofences();
                        // An empty list means nothing is registered. A new geofencing round is
                        // scheduled after the stored sleep duration.
                        if (geofences.size() > 0) {
                            // There are geofences registered to this macro geofence
                            // Store the microgeofences so they can be requested once the macro
                            // geofence is triggered
                            geofenceStore.insertGeofences(geofences);

                            // Register the new macro geofence with any microgeofences that might have the 'Enter' transition
                            registerMacroGeofences(geofences, response.macroGeofence.expirationDate, params);

                        } else {
                            // There are no geofences registered to this macro geofence
                            // Schedule a new geofencing location request anyway
                             scheduleLocationRequest(0, null);
                        }

                    } catch (Throwable e) {
                        uncaughtException(Thread.currentThread(), e);
                    } finally {
                        // Unlock the geofencing request
                        geofencingLocked.set(false);
                    }
                }

                @Override
                public void onFailure(RequestException error) {
                    try {
                        if(SdkConfig.analyticsDebug)
                            EntryDatabase.insertEntry(appContext, "Geofences request has failed: " + error.getFormattedMessage());

                        if (SdkConfig.adsDebug)
                            Log.w(logTag, "requestGeofencesFromServer() failed: " + error.getFormattedMessage(), error);

                        // There was an error while requesting the geofences
                        // Cancel any previously registered macrogeofences
                        GeofenceRegistrar.removeGeofences(appContext);
                        // The store is cleared as well as the Play Services registration, so the
                        // two stay consistent with nothing registered.
                        geofenceStore.clearGeofences();

                        // Schedule a new geofencing location request anyway
                         scheduleLocationRequest(0, null);

                        // Unlock the geofencing request
                        geofencingLocked.set(false);
                    } catch (Throwable e) {
                        uncaughtException(Thread.currentThread(), e);
                    }
                }
            };

            // Send request to the server
            List<String> adIdentifiers;
            synchronized (listeners) {
                adIdentifiers = new ArrayList<>(listeners.size());
                // One identifier per listener, in list order. With no listeners the request carries an
                // empty list.
                for(GeofenceCallback listener : listeners)
                    adIdentifiers.add(listener.getIdentifier());
            }

            if(SdkConfig.analyticsDebug)
                EntryDatabase.insertEntry(appContext, "Requesting geofence with location: (" + params.getLatitude() + "," + params.getLongitude() + ")");

            // The request is asynchronous. The callback above handles the reply and releases
            // geofencingLocked.
            UbeeSdk.getInstance(appContext).requestGeofences(params, adIdentifiers, callback);

        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    /**
     * Registers the geofences passed to it.
     * <br>
     * It will check if the user is already within a geofence with 'Enter' transition and, in that case,
     * it will immediately handle the triggered geofence before registering the macro geofences
     *
     * @param geofences
     *     List of geofences. It may contain only a macro geofence or also useless geofences.
     * @param expiration
     *     Expiration time
     * @param params
     *     GeofencingEvent's parameters for checking if there is already a triggered geofence.
     *     If <code>null</code>, there will not be any checks.
     */
    protected void registerMacroGeofences(ArrayList<SimpleGeofence> geofences, long expiration, @Nullable GeofenceRequestParams params) {
        // With null params no location is known, so the check for an already-entered geofence is
        // skipped.
        if(params != null) {
            // Check if there is already a geofence triggered
            // Filter the geofences with 'Enter' transition...
            ArrayList<SimpleGeofence> enteredGeofences = GeofenceUtils.filterByTransitionFlags(geofences, Geofence.GEOFENCE_TRANSITION_ENTER);
            // ... that are within the enter distance radius
            enteredGeofences = GeofenceUtils.filterWithinRadius(enteredGeofences, new LatLng(params.getLatitude(), params.getLongitude()));

            // A user already inside an 'Enter' geofence is handled here, before the geofences are
            // registered below.
            if(enteredGeofences.size() > 0) {
                if (SdkConfig.adsDebug)
                    Log.i(logTag, "Geofence triggered with 'Enter' transition before registering the geofences");

                if(SdkConfig.analyticsDebug)
                    EntryDatabase.insertEntry(appContext, "Geofence triggered with 'Enter' transition before registering the geofences + (" + params.getLatitude() + "," + params.getLongitude() + ")");

                // These Bundle keys must match those read in handleTriggeredGeofences() and
                // written in onGeofenceTransition().
                Bundle triggeredParams = new Bundle();
                triggeredParams.putParcelableArrayList("qjmxkxoenuhkxetxokhxuxqnte", enteredGeofences);
                triggeredParams.putInt("jkmqbxakqxacgkxaclkxhxkqkelo9", Geofence.GEOFENCE_TRANSITION_ENTER);
                // This runs synchronously. Registration and the expiration alarm follow whether or
                // not anything was handled.
                handleTriggeredGeofences(params, triggeredParams);
            }
        }

        // Register all the geofences
        GeofenceRegistrar.registerGeofences(appContext, geofences);

        // Set the expiration alarm
        GeofenceAlarms.scheduleExpiration(appContext, expiration);
    }

    /**
     * Handles the macro geofence triggered event, called by Google Play Services' Geofence API.
     * It retrieves the triggered geofences and calls <strong>onGeofenceTransition()</strong>.
     *
     * @param intent
     *     Intent containing the geofencing event details. The triggered geofences will contain
     *     only the id of the microgeofences
     */
    public void onGeofenceEvent(final Intent intent) {
        // The event is handled through DatabaseExecutor because resolving the IDs reads the local
        // store.
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Get the Geofence event from the intent
                    GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                    // A failed event is logged and dropped. No retry is scheduled from here.
                    if (event.hasError()) {
                        if (SdkConfig.analyticsDebug)
                            EntryDatabase.insertEntry(appContext, "Geofencing event error! Error code: " + event.getErrorCode());

                        if (SdkConfig.adsDebug) {
                            Log.e(logTag, "Geofencing event error! Error code: " + event.getErrorCode());
                        }
                        return;
                    }
                    // The elements are Play Services Geofence objects. resolveGeofences() reads
                    // only their request IDs.
                    final List triggeredIds = event.getTriggeringGeofences();
                    final int transition = event.getGeofenceTransition();

                    // Check if triggered Geofences exist
                    if (triggeredIds == null || triggeredIds.isEmpty()) {
                        return; // False alarm
                    }

                    if (SdkConfig.analyticsDebug) {
                        String message = "Geofencing transition " + GeofenceUtils.transitionToString(transition) +
                                " triggered (" + event.getTriggeringLocation().getLatitude() +
                                "," + event.getTriggeringLocation().getLongitude() + ")";
                        EntryDatabase.insertEntry(appContext, message);
                    }

                    if (SdkConfig.adsDebug)
                        Log.i(logTag, "Geofence transition alarm was triggered");

                    // IDs with no stored geofence are skipped, so the result can be empty.
                    // onGeofenceTransition() checks for that.
                    ArrayList<SimpleGeofence> triggeredGeofences = GeofenceUtils.resolveGeofences(triggeredIds, geofenceStore);

                    // Actually call the geofence transition handler.
                    onGeofenceTransition(triggeredGeofences, transition);
                } catch (Throwable e) {
                    uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Handles the geofence transition event. It filters the geofences and if there are any left
     * for further treatment, it will request a location update and then call <strong>handleTriggeredGeofences()</strong>.
     *
     * @param triggeredGeofences
     *     Technically triggered microgeofences (with an 'Enter' or 'Exit' transition)
     * @param transition
     *     Type of transition involved
     */
    protected void onGeofenceTransition(ArrayList<SimpleGeofence> triggeredGeofences, int transition) {
        try {
            // With nothing resolved, no location is requested and no listener is notified.
            if (triggeredGeofences.isEmpty()) {
                if (SdkConfig.adsDebug)
                    Log.w(logTag, "Geofence Transition failure: the list of SimpleGeofences is empty!");
                return;
            }

            if (SdkConfig.adsDebug) {
                Log.i(logTag, "Geofence Transition " + GeofenceUtils.transitionToString(transition) + " called with " + triggeredGeofences.size() + " geofences");
                Log.d(logTag, "Geofence Transition: " + triggeredGeofences + " geofences");
            }

            // Request the location
            Bundle params = new Bundle();
            // The same keys and layout that registerMacroGeofences() uses, so both paths reach
            // handleTriggeredGeofences() alike.
            params.putParcelableArrayList("qjmxkxoenuhkxetxokhxuxqnte", triggeredGeofences);
            params.putInt("jkmqbxakqxacgkxaclkxhxkqkelo9", transition);
            // Operation 2 is a geofence transition. This Bundle comes back as the bundle argument
            // of onLocationResult().
            locationRequester.requestLocation(this, 2, params);
            
        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    /**
     * Handles the triggered geofences by notifying the callbacks and starting
     * the polling process if it should be managed by the SDK.
     * <br>
     * Triggered geofences are all those having a transitionType matching the triggered transitionType.
     * <br>
     * For <i>Enter</i> transitions, the polling location will be handled immediately, unless a polling
     * is running, without notifying the polling callbacks.
     * For <i>Exit</i> transitions of exit geofences, the polling will be stopped and new geofences
     * will be requested from the server.
     *
     * @param params
     *     Original intent's params
     * @param triggered
     *     Triggered geofences
     */
    protected void handleTriggeredGeofences(GeofenceRequestParams params, Bundle triggered) {
        try {
            // The Bundle was filled by onGeofenceTransition() or registerMacroGeofences() under
            // these keys.
            ArrayList<SimpleGeofence> triggeredGeofences = triggered.getParcelableArrayList("qjmxkxoenuhkxetxokhxuxqnte");
            int transition = triggered.getInt("jkmqbxakqxacgkxaclkxhxkqkelo9");

            if(SdkConfig.analyticsDebug) {
                StringBuilder sb = new StringBuilder("Triggered transition " + GeofenceUtils.transitionToString(transition) + ": ");
                if (triggeredGeofences.size() > 0) {
                    for (SimpleGeofence geofence : triggeredGeofences) {
                        sb.append(geofence.toString());
                        sb.append("\n");
                    }
                }

                if(SdkConfig.analyticsDebug)
                    EntryDatabase.insertEntry(appContext, "Triggered geofences: " + sb.toString());
            }

            // Both must hold: at least one geofence whose main type is 'Exit', and the transition
            // bits include 'Exit'. Polling stops and a fresh server request uses the new location.
            if (GeofenceUtils.hasExitTransition(triggeredGeofences) && GeofenceUtils.hasFlag(transition, Geofence.GEOFENCE_TRANSITION_EXIT)) {
                // User just left geofence
                // Stop polling and request new geofences
                GeofenceAlarms.cancelPolling(appContext);
                requestGeofencesFromServer(params);

            } else {
                // Filter geofences with 'Enter' transition
                ArrayList<SimpleGeofence> enteredGeofences = GeofenceUtils.filterEnterGeofences(triggeredGeofences);
                // ... if there is none, no polling will start and no one should be notified
                if (enteredGeofences.isEmpty())
                    return;

                // Start polling if user has just entered to a triggered geofence
                if (GeofenceUtils.hasFlag(transition, Geofence.GEOFENCE_TRANSITION_ENTER)) {
                    if (pollingLocked.compareAndSet(false, true)) {
                        // Polling received location will not notify the callbacks
                        triggered.putBoolean("jqbkxquircpoehxkqjxoehtualarca", false);
                        // The notify flag is set to false on the same Bundle before the call.
                        // handlePollingLocation() then schedules the next polling alarm without
                        // calling notifyPolling(), and notifyTransition() below reports instead.
                        handlePollingLocation(params, triggered);
                    }

                } else {
                    // Check if the user is already out of the proximity radius
                    ArrayList<SimpleGeofence> nearby = GeofenceUtils.getNearbyGeofences(params, geofenceStore);
                    // For transitions without the 'Enter' bit, polling stops only when no stored
                    // microgeofence still contains the location.
                    if (Checks.isEmpty(nearby))
                        GeofenceAlarms.cancelPolling(appContext);
                }

                // Listeners receive only the 'Enter'-type geofences, whichever transition fired.
                notifyTransition(transition, enteredGeofences, params);
            }

        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    /**
     * Handles the polling alarm triggered by interval or by a geofencing transition (<i>Enter</i>).
     * It will start the immediate polling process.
     */
    public void onPollingAlarm() {
        try {
            if(SdkConfig.analyticsDebug)
                EntryDatabase.insertEntry(appContext, "Geofencing polling alarm was triggered");

            if (SdkConfig.adsDebug)
                Log.i(logTag, "Geofence polling alarm was triggered");

            // Polling started by the alarm reports its results to the callbacks.
            startPolling(true);

        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    /**
     * Starts the polling process.
     * This does nothing if the polling is locked
     *
     * @param notifyCallbacks
     *     <code>true</code> if the result should be notified to the callbacks. Otherwise, <code>false</code>
     */
    protected void startPolling(boolean notifyCallbacks) {
        // Only one polling request runs at a time. handlePollingLocation() releases the lock, or
        // onLocationResult() does when no location is available for operation 1.
        if(pollingLocked.compareAndSet(false, true)) {
            // The next polling alarm is scheduled from the result, so any pending one is cancelled
            // first.
            GeofenceAlarms.cancelPolling(appContext);
            Bundle params = new Bundle();
            params.putBoolean("jqbkxquircpoehxkqjxoehtualarca", notifyCallbacks);
            // Operation 1 is polling. The Bundle comes back as the polling argument of
            // handlePollingLocation().
            locationRequester.requestLocation(this, 1, params);

        } else if (SdkConfig.adsDebug){
            Log.i(logTag, "Polling process started by GeofencingManager but it's locked.");
        }
    }

    /**
     * Handles the polling location received.
     * It looks up the stored microgeofences nearby. If there are any, the next polling alarm
     * will be registered according to the <i>minimum delay</i> of the nearby geofences and the
     * callbacks may be notified with the polling results.
     *
     * @param params
     *     Triggered geofences params
     * @param polling
     *     Location polling params
     */
    protected void handlePollingLocation(GeofenceRequestParams params, Bundle polling) {
        // Check for nearby geofences
        ArrayList<SimpleGeofence> nearby = GeofenceUtils.getNearbyGeofences(params, geofenceStore);
        // If the flag is absent it defaults to false, so callbacks are notified only when a caller
        // set it to true.
        boolean notifyCallbacks = polling.getBoolean("jqbkxquircpoehxkqjxoehtualarca", false);

        // Handler logic
        if (nearby.size() > 0) {
            // Check most nearby geofence
            long delay = 0;
            // For an 'Enter' request the delay is the smaller non-zero of in and out over the nearby
            // geofences. For an 'Exit' request it is the out rate. For neither, it stays 0.
            if(params.isEnterRequest())
                delay = GeofenceUtils.getMinDelay(nearby, false);
            else if(params.isExitRequest())
                delay = GeofenceUtils.getMinDelay(nearby, true);

            // A delay of 0 means no usable poll rate. No alarm is set, and polling resumes only on
            // another trigger.
            if (delay > 0)
                GeofenceAlarms.schedulePolling(appContext, System.currentTimeMillis() + delay);

            // Notify callbacks
            if(notifyCallbacks)
                notifyPolling(nearby, params);

        } else {
            // User is out of nearby geofences, schedule a new polling location request
             scheduleLocationRequest(1, null);
        }

        // Unlock polling request
        pollingLocked.set(false);
    }


    /**
     * Handles a new location update
     * <p>For geofencing it requests the geofences from the server.</p>
     * <p>For geofence transitions it handles the triggered geofences.</p>
     * <p>For polling it returns the nearby geofences to the callback.</p>
     *
     * @param operation
     *     Type of operation
     * @param params
     *     Geofences params
     * @param location
     *     Location of the user
     * @param bundle
     *     Additional params
     */
    @Override
    public void onLocationResult(int operation, GeofenceRequestParams params, LocationUpdate location, Bundle bundle) {
        try {
            // This exception lands in the catch below and is reported through uncaughtException(),
            // not rethrown.
            if(operation < 0)
                throw new RuntimeException("Invalid request type received at GeofencingManager.onNewerLocationReceived()!");

            String logMessage = describeRequestType(operation);

            // The request proceeds when either the notifier or the params report a location.
            if(LocationNotifier.getInstance(appContext).isAvailable() || params.isAvailable()) {
                if (SdkConfig.adsDebug)
                    Log.i(logTag, "Location request received for " + logMessage + "");

                if(SdkConfig.analyticsDebug)
                    Log.i(logTag, "Location request received for " + logMessage + ": " + params.parseToJSON());

                // Operation codes outside 0–2 match no case and are ignored.
                switch(operation) {
                    case 0:
                        onGeofencingLocation(params);
                        break;

                    case 1:
                        handlePollingLocation(params, bundle);
                        break;

                    case 2:
                        handleTriggeredGeofences(params, bundle);
                        break;
                }

            } else {
                if (SdkConfig.adsDebug)
                    Log.i(logTag, "Location request failure: no location available for " + logMessage );

                // Unlock request if needed
                switch(operation) {
                    // The lock for the failed operation is released so the scheduled retry can
                    // acquire it.
                    case 0:
                        geofencingLocked.set(false);
                        break;

                    case 1:
                        pollingLocked.set(false);
                        break;

                    case 2:
                        // Geofence transitions are not rescheduled
                        return;
                }

                // The same Bundle travels with the sleep alarm, and the operation code is added to
                // it.
                scheduleLocationRequest(operation, bundle);
            }
        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    /**
     * Schedules an AlarmManager to send a request of the given type for a new location.
     *
     * @param operation
     *     Type of operation to schedule
     * @param params
     *     Bundle with the additional params
     */
    protected void scheduleLocationRequest(int operation, @Nullable Bundle params) {
        // If the server has not sent a sleep duration yet, 3600000 ms (60 minutes) is used.
        try {
            // Get the sleep time duration
            long sleepDuration = appContext
                    .getSharedPreferences("etidoueidocgifeudeot", Context.MODE_PRIVATE)
                    .getLong("eomokocooekco687ih", 3600000L);

            if(SdkConfig.adsDebug) {
                String logMessage = describeRequestType(operation);
                // describeRequestType() returns null for unknown codes, and the log line is then
                // skipped.
                if(logMessage != null)
                    Log.w(logTag, "Scheduling a new location request for " + logMessage +
                            " in " + TimeUnit.MILLISECONDS.toMinutes(sleepDuration) + " minutes.");
            }

            // A non-null Bundle from the caller is modified in place by the putInt below.
            if(params == null)
                params = new Bundle();

            // Store the operation type so it can be rescheduled easily
            params.putInt("mkbxqkxcy45idpiuxkeoutt", operation);

            // Schedule the sleep alarm
            GeofenceAlarms.scheduleSleep(appContext, System.currentTimeMillis() + sleepDuration, params);
        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    /**
     * Handles the alarm fired by a location error.
     * It will just try to request the user's location again.
     *
     * @param operation
     *     Bundle with the failed request parameters
     */
    public void onSleepAlarm(Bundle operation) {
        try {
            if(SdkConfig.analyticsDebug)
                EntryDatabase.insertEntry(appContext, "Geofencing sleep alarm triggered");

            // -1 marks a missing key. It is not a valid operation code.
            int operationFailed = operation.getInt("mkbxqkxcy45idpiuxkeoutt", -1);
            if(operationFailed == -1)
                throw new RuntimeException("Invalid request id received at GeofencingManager.onSleepAlarmReceived()!");

            if (SdkConfig.adsDebug)
                Log.i(logTag, "Sleep alarm fired. It was registered at a location error at " + describeRequestType(operationFailed));

            // Whatever operation failed, including polling, the retry restarts at a geofencing
            // round.
            startGeofencing();

        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    /**
     * Requests a new location in case the macro geofence has been expired.
     * It will just request a new location for the macro geofence transition and it will
     * continue using its outdated geofences until the new ones arrive.
     */
    public void onExpirationAlarm() {
        try {
            if(SdkConfig.adsDebug)
                Log.i(logTag, "Macro geofence expired alarm was fired");

            if(SdkConfig.analyticsDebug)
                EntryDatabase.insertEntry(appContext, "Geofencing expiration alarm was triggered");

            // If a geofencing round is already running, this call is ignored. The registered
            // geofences stay active until new ones replace them.
            startGeofencing();

        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }


    // Notifiers

    protected void notifyTransition(int transition, ArrayList<SimpleGeofence> triggered, GeofenceRequestParams original) {
        // Callbacks run while the listeners monitor is held. hasListeners() re-enters the same
        // monitor, which Java allows.
        synchronized (listeners) {
            if(!hasListeners())
                return;

            for(GeofenceCallback listener : listeners)
                listener.onGeofencesRequestResult(transition, triggered, original);
        }
    }

    protected void notifyPolling(ArrayList<SimpleGeofence> nearby, GeofenceRequestParams params) {
        synchronized (listeners) {
            if(!hasListeners())
                return;

            for(GeofenceCallback listener : listeners)
                listener.onGeofencesUpdated(nearby, params);
        }
    }

    private boolean hasListeners() {
        synchronized (listeners) {
            return !listeners.isEmpty();
        }
    }

    /**
     * Translates the request type int to a String, for debugging purposes
     * @param operation
     *     Type of operation
     * @return a String describing the type or <code>null</code> if the type is unknown
     */
    private static String describeRequestType(int operation) {
        // Returns null for unknown codes. Callers must allow for that before using the result.
        String logMessage = null;
        switch (operation) {
            case 0:
                logMessage = "geofencing";
                break;

            case 1:
                logMessage = "polling";
                break;

            case 2:
                logMessage = "geofence transition";
                break;
        }

        return logMessage;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Every Throwable caught in this class comes here and is reported, never rethrown to the
        // caller.
        CrashReporter.notifyError(logTag, ex, SdkConfig.SdkModule.GEOFENCING);
    }
}
