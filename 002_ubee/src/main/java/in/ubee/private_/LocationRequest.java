/*
 * Performs one synchronous location lookup and hands the outcome to a LocationCallback. execute
 * first reverse-geocodes the request's own coordinates, then fetches the location. It geocodes the
 * result only if that first geocode failed and the result came back with coordinates but an empty
 * address. Request failures other than upload errors become a fallback result built from the
 * device location, so onLocated is still called, with the geocode, ubee and network metrics
 * attached to the options.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.location.LocationClient;
import in.ubee.api.models.Address;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationUpdate;
import in.ubee.api.models.RequestMetric;

public class LocationRequest {

    private static final String TAG = LogHelper.tagFor(LocationRequest.class);

    private final Context context;

    private final LocationData request;

    private final LocationUpdate options;

    private final LocationCallback callback;


    public LocationRequest(Context context,
                           LocationData request,
                           LocationUpdate options,
                           LocationCallback callback) {
        this.context = context;
        this.request = request;
        this.options = options;
        this.callback = callback;
    }

    public void execute() {
        if (SdkConfig.locationDebug) {
            Log.i(TAG, "Locating...");
        }

        final RequestMetric ubeeTiming =
                new RequestMetric(RequestMetric.Type.UBEE_LOCATION);
        final RequestMetric geocodeTiming =
                new RequestMetric(RequestMetric.Type.GEOCODE);
        final RequestMetric networkTiming =
                new RequestMetric(RequestMetric.Type.NETWORK);


        GeofenceRequestParams result;
        final LocationData request = this.request;
        final LocationUpdate options = this.options;

        // Geocoding before the fetch lets the request carry an address; if it fails, the request
        // keeps whatever address it already had.
        if (request.hasCoordinates()) {
            Address address = reverseGeocode(request.getLatitude(), request.getLongitude(),
                    geocodeTiming);

            if (address != null) {
                request.setAddress(address);
            }
        }

        // elapsedRealtime is monotonic, so the fetch duration ignores wall-clock changes; the
        // finally block records it whether the fetch succeeds or throws.
        final long requestStart = SystemClock.elapsedRealtime();
        try {
            result = LocationClient.getInstance(context)
                    .fetchLocation(request);

            ubeeTiming.setSuccess(true);
            networkTiming.setSuccess(true);

            if (SdkConfig.locationDebug) {
                Log.i(TAG, "Location Request finished in "
                        + (SystemClock.elapsedRealtime() - requestStart) + "ms");
            }

            // isSuccess is true only if the earlier geocode returned an address, so the service is
            // asked at most once more per request.
            if (!geocodeTiming.isSuccess() && needsGeocode(result)) {
                final Address address = reverseGeocode(result.getLatitude(), result
                        .getLongitude(), geocodeTiming);

                if (address != null) {
                    result.setAddress(address);
                }
            }

        } catch (final RequestException e) {
            if (SdkConfig.locationDebug) {
                Log.w(TAG, "Location Request has failed with error: " + e.getFormattedMessage());
            }

            // Upload errors skip the fallback: they go to the callback's uncaughtException,
            // onLocated is not called and no metrics are added, though the finally block still
            // stamps ubeeTiming.
            if (e instanceof UploadException) {
                callback.uncaughtException(Thread.currentThread(), e);
                return;

            }

            // Network errors mark the ubee metric invalid; other request errors leave its validity
            // as it was.
            if (e instanceof NetworkException) {
                ubeeTiming.setValid(false);
            }

            // The fallback carries the device location and a copy of the request's address only
            // when the request had coordinates; otherwise it is empty.
            result = new GeofenceRequestParams();
            if (request.hasCoordinates()) {
                result.setDeviceLocation(request.getDeviceLocation());
                if (request.getAddress() != null) {
                    result.setAddress(new Address(request.getAddress().getCountry(),
                            request.getAddress().getState(), request.getAddress().getCity(),
                            request.getAddress().getStreet()));
                }
            }
        } finally {
            ubeeTiming.setTimestamp(System.currentTimeMillis());
            ubeeTiming
                    .setDuration(SystemClock.elapsedRealtime() - requestStart);
        }

        if (SdkConfig.locationDebug) {
            try {
                Log.d(TAG, "Location Result: " + result.parseToJSON().toString(1));
            } catch (Exception ignored) {
                // ignored
            }
        }

        // Metrics are appended in the order geocode, ubee, network; networkTiming carries only its
        // success flag, with no duration or timestamp.
        options.addMetric(geocodeTiming);
        options.addMetric(ubeeTiming);
        options.addMetric(networkTiming);
        callback.onLocated(result, request, options);

    }

    @Nullable
    private Address reverseGeocode(double latitude, double longitude,
                                   RequestMetric geocodeTiming) {

        final long start = System.currentTimeMillis();
        final Address address = LocationClient.getInstance(context)
                .getLocation(latitude, longitude);
        // This duration uses the wall clock, unlike the fetch's elapsedRealtime measure; success
        // means a non-null address came back.
        geocodeTiming.setDuration(System.currentTimeMillis() - start);
        geocodeTiming.setSuccess(address != null);

        if (SdkConfig.locationDebug) {
            if (address != null) {
                Log.i(TAG, "Geocode reverse finished in " + geocodeTiming.getDuration() + "ms");
                try {
                    Log.d(TAG, "Geocode reverse result: " + address.parseToJSON().toString(0));
                } catch (Exception ignored) {
                }
            } else {
                Log.w(TAG, "Geocode reverse has failed for lat:" + latitude + " lng:"
                        + longitude);
            }
        }
        return address;
    }

    /**
     * True when the result has both coordinates and every address field is null; this expects the
     * result to carry a non-null address object.
     */
    private boolean needsGeocode(GeofenceRequestParams result) {
        final Address locationData = result.getAddress();
        return result.getLatitude() != null && result.getLongitude() != null
                && locationData.getState() == null
                && locationData.getCity() == null
                && locationData.getStreet() == null
                && locationData.getCountry() == null;
    }
}
