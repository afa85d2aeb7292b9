package in.ubee.api.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationOrigin;
import in.ubee.api.models.LocationUpdate;
import in.ubee.private_.CrashReporter;
import in.ubee.private_.EntryDatabase;
import in.ubee.private_.ImageCache;
import in.ubee.private_.LocationSource;
import in.ubee.private_.LogHelper;
import in.ubee.private_.WorkerThread;

import java.util.List;

import org.json.JSONObject;

/**
 * The LocationService receives the location commands sent through intents and
 * hands them to its {@link LocationServiceManager} on a dedicated worker thread.
 */
@SuppressLint("Registered")
public final class LocationService extends Service implements Thread.UncaughtExceptionHandler {
    private static final String TAG = LogHelper.tagFor(LocationService.class);
    private LocationServiceManager mServiceManager;
    private WorkerThread mMessageHandler;     // Worker thread that handles the incoming intents


    /**
     * Called by the system when the service is first created. Allocate all main components here.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (SdkConfig.debugLogging) {
            Log.i(TAG, "Initializating Location Service");
        }

        // Create, configure and start a new thread to receive events.
        mMessageHandler =  new WorkerThread("LocationService", this);
        // The thread is started before the manager is built, because the manager posts its
        // shutdown timer to this thread and registers its connectivity receiver on this thread's
        // looper.
        mMessageHandler.start();

        // Starting a new ServiceManager with our dedicated thread
        mServiceManager = new LocationServiceManager(this, mMessageHandler);
    }

    /**
     * Every start request is handled here, on the worker thread.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Post the Intent to the receiver message thread
        mMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null intent is dropped without touching the manager.
                if (intent != null) {
                    onHandleIntent(intent);
                }
            }
        });

        // The service does not need to be recreated with the last intent after being killed
        return START_NOT_STICKY;
    }

    /**
     * Runs on the worker thread. One intent can carry several commands, and they are applied in
     * this order: token, stop or start, listener registration, location request, then goals. The
     * token and the COARSE type are set before start runs.
     */
    private void onHandleIntent(Intent intent) {
        // Is the location module enabled?
        if (SdkConfig.SdkModule.LOCATION.isEnabled()) {
            if (SdkConfig.debugLogging) {
                Log.i(TAG,intentToString(intent));
            }

            // Is this a start request carrying the authentication token?
            if (intent.hasExtra("in.ubee.message.wifi_unavailable")) {
                // The token is stored on the shared LocationClient singleton, so every later
                // request from this process uses it.
                ImageCache token = (ImageCache) intent.getSerializableExtra("in.ubee.service.authentication_token");
                LocationClient client = LocationClient.getInstance(this);
                client.setToken(token);

                // Switch to COARSE location
                mServiceManager.setLocationType(LocationSource.COARSE);

                // Start the shutdown timer
                mServiceManager.startShutdownTimer();
            }


            // Is this a stop request?
            if ("in.ubee.service.stop".equals(intent.getAction())) {
                // Every intent whose action is not the stop action calls start, including
                // registration-only and goals-only intents. start only rebuilds providers that are
                // not running.
                mServiceManager.stop();
            } else {
                mServiceManager.start(this);
            }


            // Is this a listener registration request?
            if (intent.hasExtra("in.ubee.service.location.register")) {
                if (intent.getBooleanExtra("in.ubee.service.location.register", false)
                        && intent.hasExtra("in.ubee.service.location.register_type")) {
                    // An explicit type keeps the service running indefinitely. Without one, the
                    // service falls back to COARSE and stops itself once the shutdown delay has
                    // passed.
                    LocationSource locationtype = (LocationSource) intent.getSerializableExtra("in.ubee.service.location.register_type");
                    mServiceManager.setLocationType(locationtype);

                    // A location type was given, so the shutdown timer is cancelled
                    mServiceManager.cancelShutdownTimer();
                } else {
                    // An unregister request, or no location type, switches to COARSE location
                    mServiceManager.setLocationType(LocationSource.COARSE);
                    // Start the shutdown timer
                    mServiceManager.startShutdownTimer();
                }
            }


            // Is this a location request?
            if (intent.hasExtra("service.advertisement.request_message_tag")) {
                // The value of the extra is the reset flag. If the key is absent, no update is
                // requested. If the key is present with false, updates start without a reset.
                boolean reset = intent.getBooleanExtra("service.advertisement.request_message_tag", false);
                mServiceManager.startUpdates(reset);
            }


            // Is this a new location goal message from the client app?
            if (intent.hasExtra("in.ubee.service.location.extras_location_goals")) {
                String message = intent.getStringExtra("in.ubee.service.location.extras_location_goals");

                List<Location> goals = null;
                try {
                    goals = Location.parseListFromJSON(new JSONObject(message));
                    // Goals are replaced only after the whole message has parsed. On any failure,
                    // the previous goals stay in place and the error is logged only in debug mode.
                    mServiceManager.setLocationGoals(goals);
                } catch (Exception e) {
                    if (SdkConfig.debugLogging) {
                        Log.w(TAG, e);
                    }
                }
            }
        }
        // The location module is disabled: notify the listeners and stop
        else {
            // The location module is disabled. Listeners receive an empty result whose service
            // origin is marked inactive, so they can tell the module is off rather than that no
            // location was found. The manager is then stopped.
            LocationUpdate locationData = new LocationUpdate();

            // add the service origin, marked as inactive
            LocationOrigin serviceOrigin = new LocationOrigin(LocationOrigin.Origin.UBEE_SERVICE);
            serviceOrigin.setActive(false);
            locationData.addOrigin(serviceOrigin);

            // add an origin for the location messagehandler.
            LocationOrigin locationOrigin = new LocationOrigin(LocationOrigin.Origin.UBEE_LOCATION);
            locationOrigin.setTimestamp(System.currentTimeMillis());
            locationData.addOrigin(locationOrigin);

            // Dispatch an empty location result
            GeofenceRequestParams nullResult = new GeofenceRequestParams();
            LocationRequests.dispatch(this, nullResult, locationData);

            // stop ends with stopSelf once no provider is still active.
            mServiceManager.stop();
        }
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.
     */
    @Override
    public void onDestroy() {
        // The worker thread is quit before the requests are shut down, so no queued intent runs
        // after this point.
        if (mMessageHandler != null) {
            mMessageHandler.quit();
        }

        if (SdkConfig.debugLogging) {
            Log.i(TAG, "Service onDestroy method called");
            if (SdkConfig.analyticsDebug) {
                EntryDatabase.insertEntry(this,"Service onDestroy method called");
            }
        }

        LocationRequests.shutdown(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // Binding is not supported
    }

    /**
     * Used only for debug logging. With a null intent the result reads "New Intent Received.
     * Description: : null".
     */
    private String intentToString(Intent intent) {
        String string="New Intent Received. Description: ";

        if (intent == null) {
            return string+ ": null";
        } else {
            // Print some of the intent details
            if (intent.hasExtra("in.ubee.message.wifi_unavailable")) {
                string += "[Start Service] ";
            }

            // Is this a stop request?
            if ("in.ubee.service.stop".equals(intent.getAction())) {
                string += "[Stop Service] ";
            }

            // Is this a listener registration request?
            if (intent.hasExtra("in.ubee.service.location.register_type")) {
                LocationSource locationtype = (LocationSource) intent.getSerializableExtra("in.ubee.service.location.register_type");
                string += "[Register Listener "+locationtype+"] ";
            }

            if (intent.hasExtra("in.ubee.service.location.register")) {
                // The label is shown only when the extra is false. onHandleIntent treats that
                // value as an unregister request.
                if (!intent.getBooleanExtra("in.ubee.service.location.register", false)) {
                    string += "[Unregister Listener] ";
                }
            }

            // Is this a location request?
            if (intent.hasExtra("service.advertisement.request_message_tag")) {
                string += "[Location Request] ";
            }


            return string;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Errors that reach this handler are reported under the location module. The manager is
        // then stopped, which stops the service once every provider is down.
        CrashReporter.notifyError(TAG, e, SdkConfig.SdkModule.LOCATION);

        // Stop the current service to avoid further errors
        mServiceManager.stop();
    }
}
