package in.ubee.api.ads.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import in.ubee.api.SdkConfig;
import in.ubee.private_.CrashReporter;
import in.ubee.private_.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles the registration of geofences using play services.
 * Microgeofences are registered with an initial <i>Enter</i> trigger and
 * the macrogeofence with an initial <i>Exit</i> trigger.
 * It will remove any previous geofences.
 */
class GeofenceRegistrar implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {
    private static final String logTag = LogHelper.tagFor(GeofenceRegistrar.class);

    /**
     * Registers geofences with Google Play Services.
     * The geofences may contain microgeofences with <strong>Enter</strong> type
     * and a macrogeofence.
     *
     * @param geofences
     *     Geofences that must be registered
     * @param context
     *     Application or activity's context.
     */
    public static void registerGeofences(Context context, List<SimpleGeofence> geofences) {
        // Each call builds its own registrar and client. The actual work happens in onConnected()
        // once Play Services connects.
        new GeofenceRegistrar(context, geofences).connect();
    }

    private final GoogleApiClient apiClient;
    private final List<SimpleGeofence> geofences;
    private final PendingIntent pendingIntent;
    /**
     * Number of requests issued in onConnected() whose result has not been reported yet.
     */
    private int pendingResults;
    /**
     * Chooses in onConnected() between removing only and removing then registering.
     */
    private boolean removing;

    /**
     * Constructs a new registrar for the given geofences
     *
     * @param context
     *     Application's or Activity's context
     * @param geofences
     *     Geofences to register, or <code>null</code> when only removing
     */
    protected GeofenceRegistrar(Context context, List<SimpleGeofence> geofences) {
        Context appCtx = context.getApplicationContext();
        this.geofences = geofences;
        // Removal and registration use the same PendingIntent, so removing by that intent clears
        // everything registered through it.
        pendingIntent = GeofenceAlarms.getWakeupPendingIntent(context);
        removing = false;

        apiClient = new GoogleApiClient.Builder(appCtx)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void connect() {
        apiClient.connect();
    }

    /**
     * Removes the current registered geofences
     * @param context Application's context
     */
    public static void removeGeofences(Context context) {
        // geofences is null here. onConnected() never reads it in removal mode.
        new GeofenceRegistrar(context, null).connectForRemoval();
    }

    public void connectForRemoval() {
        removing = true;
        connect();
    }

    public void disconnect() {
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting()))
            apiClient.disconnect();
    }

    // Google Play Services connection callbacks

    @Override
    public void onConnected(Bundle b) {
        try {
            // Remove previous geofences
            if (SdkConfig.adsDebug)
                Log.i(logTag, "Removing previous geofences");

            // Everything registered earlier through the PendingIntent is removed before adding, so
            // each round replaces the previous one.
            LocationServices.GeofencingApi.removeGeofences(apiClient, pendingIntent).setResultCallback(this);
            pendingResults++;

            if(!removing) {
                if (SdkConfig.adsDebug)
                    Log.i(logTag, "Registering " + geofences.size() + " geofences");

                List<Geofence> microgeofences = new ArrayList<>();
                Geofence macrogeofence = null;

                // Geofences of type 'Enter' are microgeofences. Any other type is taken as the
                // macro geofence, and with several, the last one is kept.
                for (SimpleGeofence geo : geofences) {
                    if (geo.type == Geofence.GEOFENCE_TRANSITION_ENTER)
                        microgeofences.add(geo.toGeofence());
                    else
                        macrogeofence = geo.toGeofence();
                }

                // Two requests are used because their initial triggers differ. Micro geofences
                // fire at once if already inside, and the macro fires at once if already outside.
                if(microgeofences.size() > 0) {
                    // Specify geofences and initial triggers
                    GeofencingRequest microRequest = new GeofencingRequest.Builder()
                            .addGeofences(microgeofences)
                            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                            .build();

                    // Register the geofences with the PendingIntent
                    LocationServices.GeofencingApi.addGeofences(apiClient, microRequest, pendingIntent).setResultCallback(this);
                    pendingResults++;
                }

                if(macrogeofence != null) {
                    // Specify geofences and initial triggers
                    GeofencingRequest macroRequest = new GeofencingRequest.Builder()
                            .addGeofences(Collections.singletonList(macrogeofence))
                            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT)
                            .build();

                    // Register the geofence with the PendingIntent
                    LocationServices.GeofencingApi.addGeofences(apiClient, macroRequest, pendingIntent).setResultCallback(this);
                    pendingResults++;
                }
            }
        } catch (Throwable e) {
            CrashReporter.notifyError(logTag, e, SdkConfig.SdkModule.GEOFENCING);
            if (pendingResults == 0)
                disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // A suspension is only logged. Nothing is retried here.
        if (SdkConfig.adsDebug)
            Log.i(logTag, "Geofencing: Google Play Services' connection suspended.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        // A connection failure is only logged, and the geofences stay unregistered.
        if (SdkConfig.adsDebug)
            Log.i(logTag, "Geofencing: Google Play Services' connection failed.");
    }

    @Override
    public void onResult(Status status) {
        if (SdkConfig.adsDebug)
            Log.i(logTag, "Geofencing: Google Play Services' result: " + (status.isSuccess() ? "success" : "error") +". Status message: " + status.getStatusMessage());

        // The client is disconnected once every issued request has reported its result.
        if (--pendingResults <= 0)
            disconnect();
    }
}
