/*
 * Runs location requests as tasks on a WorkerThread and passes results to one listener.
 * setListener must come first: it prepares the worker and, once its task runs, marks the manager
 * started. Each requestLocation task decides whether a fix is worth fetching by comparing against
 * the last data, options and result stored by onLocated. LocationRequest reports back through
 * onLocated. Worker errors and upload failures reach uncaughtException, which forwards them and
 * stops the manager.
 */
package in.ubee.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationUpdate;
import in.ubee.api.models.RequestMetric;

public class LocateManager implements LocationCallback, Thread.UncaughtExceptionHandler {

    private static final String TAG = LogHelper.tagFor(LocateManager.class);

    private final Context context;

    private final WorkerThread handler;

    private boolean started;

    private LocationCallback listener;

    private GeofenceRequestParams lastResult;

    private LocationUpdate lastOptions;

    private LocationData lastData;

    public LocateManager(Context context) {
        this.context = context;
        this.handler = new WorkerThread("LocateManager", this);
    }

    public void setListener(final LocationCallback listener) {
        handler.prepare();
        handler.post(new Runnable() {
            public void run() {
                started = true;
                LocateManager.this.listener = listener;
            }
        });
    }

    public void stop() {
        handler.postFirst(new Runnable() {
            public void run() {
                doStop();
            }
        });
    }

    /**
     * Shuts the worker down, clears started, then notifies and drops the listener; called from the
     * task that stop posts and directly from uncaughtException.
     */
    private void doStop() {
        handler.shutdown();
        started = false;
        if (SdkConfig.locationDebug) {
            Log.i(TAG, "LocateManager has stopped");
        }
        if (listener != null) {
            listener.onStopped();
        }
        listener = null;
    }

    public void requestLocation(final LocationData data,
                                final LocationUpdate locationUpdate,
                                final LocationMode source,
                                final boolean force) {
        handler.enqueue(new Runnable() {
            public void run() {
                // A request proceeds when the interval for this source has passed since the last
                // result and the data differ from the last data, when forced, or when
                // hasDataChanged reports a change. For example, identical data arriving after the
                // interval is skipped.
                if ((ScanListeners.hasIntervalElapsed(context, source, getLatestTimestamp())
                        && !isRepeatedData(data))
                        || force || ScanListeners.hasDataChanged(data, locationUpdate, lastData,
                                lastOptions)) {
                    // Data that cannot be requested skips the network: an empty result with a
                    // UBEE_LOCATION metric stamped now goes straight to onLocated.
                    if (data.isRequestable()) {
                        new LocationRequest(context, data, locationUpdate, LocateManager.this).execute();
                    } else {
                        final GeofenceRequestParams result = new GeofenceRequestParams();
                        final RequestMetric ubeeTiming = new RequestMetric(RequestMetric.Type.UBEE_LOCATION);
                        ubeeTiming.setTimestamp(System.currentTimeMillis());
                        locationUpdate.addMetric(ubeeTiming);
                        onLocated(result, data, locationUpdate);
                    }
                } else if (SdkConfig.locationDebug) {
                    if (isRepeatedData(data)) {
                        Log.i(TAG, "LocationManager request failed: Repeated LocationData received");
                    } else if (!ScanListeners.hasIntervalElapsed(context, source, getLatestTimestamp())) {
                        Log.i(TAG, "LocationManager request failed: Insufficient elapsed time since last request");
                    }
                }
            }
        });
    }

    @Override
    public void onLocated(GeofenceRequestParams result, LocationData data, LocationUpdate locationUpdate) {
        // Results are stored and forwarded only while a listener is set, so after stop the saved
        // data, options and result stay as they were.
        if (listener != null) {
            this.lastResult = result;
            this.lastOptions = locationUpdate;
            this.lastData = data;
            listener.onLocated(result, data, locationUpdate);
        }
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (listener != null) {
            listener.uncaughtException(thread, ex);
        }
        this.doStop();
    }

    private boolean isRepeatedData(LocationData requestData) {
        // Data counts as repeated only when it equals the data of the last delivered result; null
        // data never counts.
        return (requestData != null) && requestData.equals(lastData);
    }

    /**
     * Returns the later of the request and response timestamps of the last result, or 0 when
     * nothing has been located yet.
     */
    private long getLatestTimestamp() {
        if (lastResult != null) {
            return Math.max(lastResult.getRequestTimestamp(), lastResult.getTimestamp());
        }
        return 0;
    }

    public boolean isStarted() {
        return started;
    }
}
