package in.ubee.api.ads.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import in.ubee.api.SdkState.Product;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Responsible for registering and unregistering geofences with an associated geofence PendingIntent
 */
class GeofenceRegistrar implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

	private static final String TAG = LogTags.tagFor(GeofenceRegistrar.class);
	private final PendingIntent pendingIntent;
	private boolean removing;
	private int pendingResults;
	private final GoogleApiClient googleApiClient;
	private final List<SimpleGeofence> geofences;

	protected GeofenceRegistrar(Context context, List<SimpleGeofence> geofences) {
		Context applicationContext = context.getApplicationContext();
		this.geofences = geofences;
		// Every registration uses the same PendingIntent, so removing by intent clears all
		// geofences registered earlier.
		this.pendingIntent = GeofenceIntents.getTransitionIntent(context);
		this.removing = false;
		this.googleApiClient = new GoogleApiClient.Builder(applicationContext)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	public static void register(Context context, List<SimpleGeofence> geofences) {
		new GeofenceRegistrar(context, geofences).connect();
	}

	public void connect() {
		googleApiClient.connect();
	}

	public static void unregister(Context context) {
		new GeofenceRegistrar(context, null).removeAll();
	}

	public void removeAll() {
		// Makes onConnected stop after the removal step.
		removing = true;
		connect();
	}

	public void disconnect() {
		if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
			googleApiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		try {
			// Always remove all geofences first
			pendingResults++;
			LocationServices.GeofencingApi.removeGeofences(googleApiClient, pendingIntent).setResultCallback(this);
			if (!removing) {
				List<Geofence> activeGeofences = new ArrayList<>();
				Geofence macroGeofence = null;
				for (SimpleGeofence g : geofences) {
					if (g.type == 1) {
						activeGeofences.add(g.toGeofence());
					} else {
						macroGeofence = g.toGeofence();
					}
				}
				// Register all active geofences
				if (activeGeofences.size() > 0) {
					// The enter initial trigger fires at once for active geofences the device is
					// already inside.
					GeofencingRequest geofencingRequest = new GeofencingRequest.Builder().addGeofences(activeGeofences).setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).build();
					pendingResults++;
					LocationServices.GeofencingApi.addGeofences(googleApiClient, geofencingRequest, pendingIntent).setResultCallback(this);
				}
				// Register the macro geofence with an exit initial trigger
				if (macroGeofence != null) {
					// Needs its own request for the exit initial trigger: if the device is already
					// outside the macro geofence, the exit fires at once and starts a full update.
					GeofencingRequest geofencingRequest = new GeofencingRequest.Builder().addGeofences(Collections.singletonList(macroGeofence)).setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT).build();
					pendingResults++;
					LocationServices.GeofencingApi.addGeofences(googleApiClient, geofencingRequest, pendingIntent).setResultCallback(this);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(TAG, t, Product.GEOFENCING);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		// NOTE Purposefully empty
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// NOTE Purposefully empty
	}

	@Override
	public void onResult(Status result) {
		onStatus(result);
	}

	/**
	 * The client is disconnected once every pending result has arrived.
	 */
	public void onStatus(Status status) {
		if (--pendingResults <= 0) {
			disconnect();
		}
	}
}
