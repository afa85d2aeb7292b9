/*
 * Collects geofence location requests into batches and answers each batch with one fresh location.
 * The first request of a batch records a start time, registers this object with LocationRouter as
 * an ACTIVE listener and asks LocationRequests for a location. Later requests only join the
 * pending list. onLocationReceived drops updates whose UBEE_LOCATION status is not newer than the
 * start time, then detaches from the router, clears the state and calls every queued callback with
 * the same update. cancel discards the batch without calling anyone, and the public mutators are
 * synchronized on this instance.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import in.ubee.api.SdkConfig;
import in.ubee.api.location.LocationObserver;
import in.ubee.api.location.LocationRequests;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.LocationUpdate;
import in.ubee.api.models.SourceStatus;

public class GeofenceLocationListener implements LocationObserver {

    private static final String tag = LogHelper.tagFor(GeofenceLocationListener.class);

    public interface Callback {
        void onLocationResult(int requestId, GeofenceRequestParams geofenceRequest, LocationUpdate locationUpdate, Bundle extras);
    }

    private static class PendingRequest {
        Callback callback;
        int requestId;
        Bundle extras;
    }

    protected final Context appContext;
    /**
     * Created on the first request of a batch and set back to null when the batch is delivered or
     * cancelled.
     */
    private List<PendingRequest> pendingRequests;
    private boolean requesting;
    /**
     * Wall-clock time at which the current batch started; only updates stamped later than this are
     * accepted.
     */
    private long requestStartTime;

    public GeofenceLocationListener(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
        this.requestStartTime = 0;
        requesting = false;
    }

    public synchronized void requestLocation(@NonNull final Callback locationResponse, int requestId, @Nullable Bundle extras) {
        if (SdkConfig.analyticsDebug) {
            EntryDatabase.insertEntry(appContext, "Geofencing location requested");
        }

        if (pendingRequests == null) {
            pendingRequests = new ArrayList<PendingRequest>();
        }

        PendingRequest req = new PendingRequest();
        req.callback = locationResponse;
        req.requestId = requestId;
        req.extras = extras;

        pendingRequests.add(req);

        // Only the first request of a batch starts the router listener and the location request;
        // later ones just wait in the list for the same fix.
        if (!requesting) {
            if (SdkConfig.adsDebug) {
                Log.i(tag, "GeofencingLocationListener: Requesting Location waiting for newer position");
            }

            requesting = true;
            requestStartTime = System.currentTimeMillis();

            LocationRouter.getInstance(appContext).addListener(this, LocationRouter.ListenerMode.ACTIVE);

            LocationRequests.requestLocation(appContext, true);
        } else if (SdkConfig.adsDebug) {
            Log.i(tag, "GeofencingLocationListener: there is a location request in progress. The listener was added to the list and will be notified when the location fix arrives.");
        }
    }

    public synchronized void cancel() {
        if (SdkConfig.adsDebug) {
            Log.i(tag, "GeofencingLocationListener: unregistering listener");
        }

        requesting = false;
        // Pending callbacks are dropped without being called.
        pendingRequests = null;

        LocationRouter.getInstance(appContext).removeListener(this);
    }

    @Override
    public synchronized void onLocationReceived(GeofenceRequestParams geofenceRequest, LocationUpdate locationUpdate) {
        // After cancel or after a batch has been delivered, late router callbacks are ignored.
        if (!requesting) {
            if (SdkConfig.adsDebug) {
                Log.w(tag, "GeofencingLocationListener: onLocationReceived was called after being canceled!");
            }
            return;
        }

        // A stale update leaves the batch waiting and the listener registered, so the next update
        // is tested in the same way.
        if (!isFresh(locationUpdate)) {
            if (SdkConfig.adsDebug) {
                Log.i(tag, "GeofencingLocationListener received an outdated LocationResult. Waiting for a newer one\u2026");
            }
            return;
        }

        // The list is detached and the flags cleared before the callbacks run. A callback that
        // calls requestLocation again therefore starts a new batch instead of adding to the list
        // being iterated.
        final List<PendingRequest> requests = pendingRequests;
        pendingRequests = null;

        // clean up and de-activate location service
        LocationRouter.getInstance(appContext).removeListener(this);

        if (SdkConfig.analyticsDebug) {
            EntryDatabase.insertEntry(appContext, "Geofencing location released");
        }

        this.requestStartTime = 0;
        requesting = false;

        // notify the listeners
        for (PendingRequest r : requests) {
            r.callback.onLocationResult(r.requestId, geofenceRequest, locationUpdate, r.extras);
        }
    }

    private boolean isFresh(LocationUpdate locationUpdate) {
        final SourceStatus ubeeLocation = locationUpdate.getStatus(SourceStatus.Type.UBEE_LOCATION);
        // For example, with a batch started at 1000 ms, an update stamped 1000 is rejected and one
        // stamped 1001 is accepted; an update without a UBEE_LOCATION status is rejected.
        return ubeeLocation != null && ubeeLocation.getTimestamp() > requestStartTime;
    }

    @Override
    public LocationSource getLocationType() {
        // Coarse is the type this listener adds to the router's active-source choice.
        return LocationSource.COARSE;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }
}
