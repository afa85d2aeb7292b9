package in.ubee.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationRequestData;
import in.ubee.api.models.LocationUpdate;
import in.ubee.private_.ConfigProvider;
import in.ubee.private_.ConnectivityUtils2;
import in.ubee.private_.CrashReporter;
import in.ubee.private_.CrowdsourcingCallback;
import in.ubee.private_.LocateManager;
import in.ubee.private_.LocationCallback;
import in.ubee.private_.LocationSample;
import in.ubee.private_.LocationSource;
import in.ubee.private_.LogHelper;
import in.ubee.private_.Logger;
import in.ubee.private_.SampleListener;
import in.ubee.private_.ScanListener;
import in.ubee.private_.ScanListeners;
import in.ubee.private_.ScanManager;
import in.ubee.private_.Task;
import in.ubee.private_.WorkerThread;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages the location providers, the listeners and the shutdown timer used by the {@link LocationService}.
 */
public class LocationServiceManager implements SampleListener, LocationCallback, ScanListener {
    private static final String TAG = LogHelper.tagFor(LocationServiceManager.class);
    /**
     * Used only as a monitor in synchronized blocks guarding pendingUpdate. The timer methods
     * synchronize on this object instead.
     */
    private final Object lock;

    private LocationService service;
    private ScanManager networkProvider;
    private LocateManager gpsProvider;

    private LocationSource locationType;
    private List<Location> locationGoals; // Location goals used for smart tracking
    private long smartTrackingInterval; // Update interval computed from the nearest goal
    private GeofenceRequestParams lastLocation;

    private boolean pendingUpdate;

    private CrowdsourcingCallback crowdsourcingCallback;
    private BroadcastReceiver connectivityReceiver;
    private Task shutdownTimer;
    private long lastUpdateTime;
    private int updateCount;
    private final WorkerThread messageHandler;  //worker used to post delayed tasks
    private boolean internetConnected;

    public LocationServiceManager(LocationService service, WorkerThread mainThread) {
        this.service = service;
        this.messageHandler = mainThread;
        lock = new ReentrantLock();
    }

    /**
     * Starts the providers and the connectivity receiver that are not running yet.
     */
    public void start(LocationService locationService) {
        // The connectivity state is taken here as the baseline for the receiver's change
        // detection.
        internetConnected = ConnectivityUtils2.isConnected(locationService);
        this.service = locationService;

        // Create a new Crowdsource callback instance
        if (SdkConfig.verbose && crowdsourcingCallback == null) {
            crowdsourcingCallback = new CrowdsourcingCallback(locationService, this);
        }

        // Start GPS Provider
        if (gpsProvider == null || !gpsProvider.isStarted()) {
            gpsProvider = new LocateManager(locationService);
            gpsProvider.setListener(this);
        }

        // start scan manager
        if (networkProvider == null || !networkProvider.isRunning()) {
            networkProvider = new ScanManager(locationService);
            networkProvider.start(this);
        }

        // initialize connectivity broadcast receiver
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    try {
                        boolean isConnected = ConnectivityUtils2.isConnected(context);
                        if (SdkConfig.debugLogging && internetConnected != isConnected) {
                            Log.i(TAG, "Internet connection changed: " + isConnected);
                        }

                        // If connection was lost and re-established, we make a location request
                        if (!internetConnected && isConnected) {
                            // Updates restart only when the connection goes from down to up.
                            startUpdates(false);
                        }
                        internetConnected = isConnected;
                    } catch (Throwable e) {
                        // A failure in the receiver is routed to the manager's own handler, which
                        // stops the service.
                        uncaughtException(Thread.currentThread(), e);
                    }
                }
            };

            // The receiver runs on the worker looper, the same thread that handles intents, so its
            // fields are touched from one thread only.
            service.registerReceiver(
                    connectivityReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"),
                    null,
                    messageHandler.getLooper());
        }
    }

    @Override
    public void onDataReady(LocationRequestData request, LocationUpdate requestInfo) {
        // Notify ScanListeners and reset update count
        ScanListeners.notifyRequest(request, requestInfo);
        if (request.isReset()) {
            // updateCount counts samples since the last reset request, and isReady depends on it.
            updateCount = 0;
        }

        // Check if the shutdown timer has fired then order the shutDown
        if (isShutdownPending()) {
            stop();
        } else {
            // Request a new location
            synchronized (lock) {
                gpsProvider.requestLocation(request, requestInfo, locationType, pendingUpdate);
                // The pending flag is handed to exactly one request and cleared under the same
                // lock that startUpdates sets it with.
                pendingUpdate = false;
            }

            // Notify crowdsourcing callback of the request
            if (SdkConfig.verbose) {
                // In verbose mode start has already created the callback.
                crowdsourcingCallback.onRequest(request);
            }
        }
    }

    /**
     * Notifies listeners when the Request answer is received. Dispatch the location and LocationData
     * (containing error list, request info logs and origin list)
     * @param location Location received.
     * @param requestMessage the request.
     * @param locationData the LocationData with requestInfo and error list
     */
    @Override
    public void onLocated(GeofenceRequestParams location, LocationRequestData requestMessage, LocationUpdate locationData) {
        if (location.hasLocation()) {
            Logger.logDebug("Location Received. [Indoor:" + location.isIndoor() + "] " +
                    "[Outdoor:" + location.isOutdoor() + "] " +
                    "[Known retail:" + location.isKnownRetail() + "]");
        } else {
            Logger.logDebug("No location available");
        }

        // we notify the scan listeners of the location received
        ScanListeners.notifyLocation(location, locationData);



        if (SdkConfig.verbose) {
            // In verbose mode the crowdsourcing callback receives the location instead of this
            // manager; it was given this manager when created.
            crowdsourcingCallback.onLocated(location, locationData);
        }
        else {
            handleLocation(location, locationData);
        }
    }

    public void handleLocation(GeofenceRequestParams location,LocationUpdate locationData) {
        processLocation(location, locationData);
    }

    /**
     * Updates the last location and forwards it to the registered listeners.
     * @param location Location received
     * @param data the LocationData of the request
     */
    private void processLocation(GeofenceRequestParams location, LocationUpdate data) {
        // Update last location
        updateLastLocation(location);
        forwardLocation(location, data);
    }

    private void forwardLocation(GeofenceRequestParams location, LocationUpdate data) {
        LocationRequests.dispatch(service, location, data);
    }

    private void updateLastLocation(GeofenceRequestParams location) {
        if (locationType == LocationSource.SMART_TRACKING) {
            // Time needed to reach the nearest goal at the configured speed
            long minrate = 0;

            // Only applies to an indoor fix from the same provider as the previous one, with goals set.
            if (crowdsourcingCallback != null && location.isIndoor() && lastLocation != null
                    && locationGoals != null && !locationGoals.isEmpty()
                    && location.getProvider().equals(lastLocation.getProvider())) {
                double distance = distanceToNearestGoal(new Location(location));
                double averageSpeed = crowdsourcingCallback.getConfig().getSpeed();
                // Example: a distance of 50 at an average speed of 2.5 gives 50 / 2.5 * 1000 =
                // 20000.
                minrate = (long) (distance / averageSpeed * 1000.0);
            }

            smartTrackingInterval = Math.max(ScanListeners.getInterval(service, locationType), minrate);
        }

        // Set last location for reference
        lastLocation = location;
    }

    /**
     * Calculates the distance to the nearest location goal
     * @param location the current location
     */
    private double distanceToNearestGoal(Location location) {
        // With no goals this returns Double.MAX_VALUE.
        double min = Double.MAX_VALUE;
        for (Location goal : locationGoals) {
            double distance = location.distanceTo(goal);
            if (distance < min) {
                min = distance;
            }
        }

        return min;
    }

    @Override
    public void onEvent(LocationSample sample) {
        updateCount++;
    }

    @Override
    public boolean isReady() {
        // lastUpdateTime starts at 0, so the first check measures the time since boot. Example
        // with a 30000 interval and 45000 elapsed: FINE is ready. Other types are ready only with
        // 5 or more samples, or once 60000 have passed.
        long difference = SystemClock.elapsedRealtime() - lastUpdateTime;
        long interval = locationType == LocationSource.SMART_TRACKING && smartTrackingInterval > 0
                ? smartTrackingInterval : ScanListeners.getInterval(service, locationType);

        // FINE needs the interval to be strictly exceeded, while the other branch accepts
        // equality.
        if (locationType == LocationSource.FINE && difference > interval) {
            // FINE location is requested as soon as the interval has passed
            lastUpdateTime = SystemClock.elapsedRealtime();

            return true;
        }

        if (difference >= interval &&
                (updateCount >= 5 || difference >= 60000)) {
            // We allow requests to happen when the interval has passed and:
            // - 5 updates have already happened
            // - Or an entire 60 second has elapsed
            lastUpdateTime = SystemClock.elapsedRealtime();

            return true;
        }


        // We're not ready to make a request just yet
        return false;
    }

    /**
     * Starts or restarts the location updates
     * @param resetTravel passed on to the scan request
     */
    public void startUpdates(boolean resetTravel) {
        synchronized (lock) {
            // Set before the scan, so the onDataReady call that follows it passes the pending
            // update on.
            pendingUpdate = true;
        }

        // A scan demanded by ScanListeners forces a reset even when the caller did not ask for
        // one.
        resetTravel = resetTravel || ScanListeners.needsScan(service);
        networkProvider.requestScan(resetTravel);
    }

    /**
     * Sets the location type and passes it on to the Crowdsourcing callback
     * @param type the location source
     */
    public void setLocationType(LocationSource type) {
        locationType = type;
        // Before start creates the crowdsourcing callback, the type is only stored here.
        if (SdkConfig.verbose && crowdsourcingCallback != null) {
            crowdsourcingCallback.setLocationType(type);
        }

        if (SdkConfig.debugLogging) {
            Log.i(TAG, "The current location type is " + locationType);
        }
    }

    /**
     * Sets the locationGoals.
     * @param movements list of locations registered for smart tracking
     */
    public void setLocationGoals(List<Location> movements) {
        locationGoals = movements;
        if (SdkConfig.debugLogging) {
            Log.i(TAG, "There is " + movements.size() + " new location goals");
        }
    }

    /**
     * Called by the location service when we receive a "stop" command
     * and by the shutdown timer when it fires.
     */
    public void stop() {
        // Every step checks state first, so calling stop more than once is harmless. onStopped
        // decides whether the service itself ends.
        if (SdkConfig.debugLogging) {
            Log.i(TAG, "Stop Command Called");
        }

        if (shutdownTimer != null) {
            cancelShutdownTimer();
        }

        if (networkProvider != null && networkProvider.isRunning()) {
            networkProvider.stop();
        }

        if (gpsProvider != null && gpsProvider.isStarted()) {
            gpsProvider.stop();
        }

        if (SdkConfig.verbose && crowdsourcingCallback != null) {
            crowdsourcingCallback.stop();
        }

        onStopped();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Since an exception happened here, means the program found a critical error and cannot retrieve location
        if (SdkConfig.debugLogging) {
            Log.e(TAG, "Critical Error Detected on "+thread.getName()+". Stopping LocationService");
        }
        CrashReporter.notifyError(TAG, e, SdkConfig.SdkModule.LOCATION);

        // Stop the current service to avoid further errors
        stop();
    }

    @Override
    public void onStopped() {
        // if all providers are down, shuts down the service
        boolean isActive = false;

        // Any provider that is still running keeps the service alive.
        if (networkProvider != null && networkProvider.isRunning()) {
            isActive = true;
        }

        if (gpsProvider != null && gpsProvider.isStarted()) {
            isActive = true;
        }

        if (SdkConfig.verbose && crowdsourcingCallback != null && crowdsourcingCallback.isActive()) {
            isActive = true;
        }

        if (!isActive) {
            if(connectivityReceiver!=null) {
                // Exceptions from unregistering are ignored.
                try {
                    service.unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                } catch (Exception ignore) { }
            }

            // Scan listeners are cleared before the service asks to stop.
            ScanListeners.clear();
            service.stopSelf();
        }
    }

    /**
     * Cancels the Shutdown Timer.
     */
    public synchronized void cancelShutdownTimer() {
        if (shutdownTimer != null) {
            shutdownTimer.cancel();

            if (SdkConfig.debugLogging) {
                Log.i(TAG, "The shutdown timer has stopped");
            }

            shutdownTimer = null;
        }
    }

    /**
     * Starts a timer that stops the service after the configured shutdown delay.
     */
    public synchronized void startShutdownTimer() {
        // Starting the timer again replaces the earlier one, so the delay always counts from the
        // latest call. The delay is read from the config each time.
        if (shutdownTimer != null) {
            shutdownTimer.cancel();
        }

        if (SdkConfig.debugLogging) {
            // The log uses integer division: a delay of 90500 shows as 90 seconds.
            Log.i(TAG, "Shutdown timer started, action in: " + ConfigProvider.getConfig(service).getShutdownDelay() / 1000 + " seconds");
        }
        shutdownTimer = new Task() {
            @Override
            public void run() {
                if (SdkConfig.debugLogging) {
                    Log.i(TAG, "The shutdown timer was fired ");
                }
                stop();
            }
        };

        // The timer is posted to the worker thread, so stop runs on the same thread as the
        // intents.
        messageHandler.postDelayed(shutdownTimer, ConfigProvider.getConfig(service).getShutdownDelay(), TimeUnit.MILLISECONDS);
    }


    /**
     * Whether the shutdown timer has been running for at least the configured shutdown delay.
     */
    public boolean isShutdownPending() {
        // This uses the Task's own elapsed time, so onDataReady can stop the service even while
        // the posted task is still waiting in the queue.
        if ( shutdownTimer != null  &&
                shutdownTimer.getElapsed() >= ConfigProvider.getConfig(service).getShutdownDelay()) {
            return true;
        }
        return false;
    }
}
