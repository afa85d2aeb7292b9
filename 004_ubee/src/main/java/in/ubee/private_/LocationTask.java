/*
 * Performs one location lookup and hands the outcome to a LocationCallback. fetchLocation first
 * reverse-geocodes the request's own coordinates if it has any, then asks LocationLookup for a
 * fix. It geocodes that fix when the request had no coordinates and the result's address is empty.
 * An ApiError falls back to a fix built from the request, except WrappedException, which goes to
 * the callback's uncaughtException with no onLocation call. Geocoding, service and network
 * metadata are appended to the given report before onLocation.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import in.ubee.api.exception.NetworkUnavailableException;
import in.ubee.api.location.LocationLookup;
import in.ubee.api.models.GeocodedAddress;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationMetadata.LocationSourceType;
import in.ubee.api.models.LocationReport;
import in.ubee.api.models.LocationRequest;

public class LocationTask {
    private static final String TAG = LogTags.tagFor(LocationTask.class);
    private final Context context;
    private final LocationRequest profile;
    private final LocationReport report;
    private final LocationCallback callback;

    public LocationTask(Context context, LocationRequest request, LocationReport report, LocationCallback callback) {
        this.context = context;
        this.profile = request;
        this.report = report;
        this.callback = callback;
    }

    public void fetchLocation() {
        LocationMetadata ubeeServiceMeta = new LocationMetadata(LocationSourceType.UBEE_LOCATION);
        LocationMetadata geocodingMeta = new LocationMetadata(LocationSourceType.GEOCODE);
        LocationMetadata networkMeta = new LocationMetadata(LocationSourceType.NETWORK);
        LocationRequest request = profile;
        LocationReport report = this.report;
        LocationFix result = null;
        boolean geocode = !request.hasLocation();
        if (request.hasLocation()) {
            GeocodedAddress address = geocode(request.getLatitude(), request.getLongitude(), geocodingMeta);

            if (address != null) {
                request.setAddress(address);
            }
        }
        long startTime = SystemClock.elapsedRealtime();
        try {
            // Network and authorization are marked good up front; only a
            // NetworkUnavailableException or AuthorizationException below clears them.
            networkMeta.setSuccess(true);
            ubeeServiceMeta.setAuthorized(true);
            result = LocationLookup.fetchLocationData(context, request);
            ubeeServiceMeta.setSuccess(true);

            // Reached only for requests without coordinates, where the first geocode was skipped;
            // a result with coordinates and all four address parts null is geocoded here.
            if (geocode && !geocodingMeta.isSuccess() && isAddressMissing(result)) {
                GeocodedAddress address = geocode(result.getLatitude(), result.getLongitude(), geocodingMeta);

                if (address != null) {
                    request.setAddress(address);
                    result.setAddress(address);
                }
            }
        } catch (ApiError error) {
            // The finally block still stamps ubeeServiceMeta, but on this path no metadata is
            // added to the report.
            if (error instanceof WrappedException) {
                callback.uncaughtException(Thread.currentThread(), error);
                return;
            }

            if (error instanceof AuthorizationException) {
                ubeeServiceMeta.setAuthorized(false);
            }

            if (error instanceof NetworkUnavailableException) {
                networkMeta.setSuccess(false);
            }

            // The fallback fix carries the request's location and a copy of its address, or
            // neither when the request had no coordinates.
            result = new LocationFix();
            // Fall back to the location and address already held by the request
            if (request.hasLocation()) {
                result.setLocation(request.getLocation());

                if (request.getAddress() != null) {
                    result.setAddress(new GeocodedAddress(
                        request.getAddress().getCountry(),
                        request.getAddress().getState(),
                        request.getAddress().getCity(),
                        request.getAddress().getStreet()
                    ));
                }
            }
        } finally {
            // Runs on every path, so the duration covers the lookup and any geocoding after it.
            ubeeServiceMeta.setTimestamp(System.currentTimeMillis());
            ubeeServiceMeta.setDuration(SystemClock.elapsedRealtime() - startTime);
        }
        report.addMetadata(geocodingMeta);
        report.addMetadata(ubeeServiceMeta);
        report.addMetadata(networkMeta);
        callback.onLocation(result, request, report);
    }

    @Nullable
    private GeocodedAddress geocode(double lat, double lon, LocationMetadata meta) {
        // Duration uses wall-clock time; success simply means an address came back.
        long start = System.currentTimeMillis();
        GeocodedAddress address = LocationLookup.lookupAddress(context, lat, lon);
        meta.setDuration(System.currentTimeMillis() - start);
        meta.setSuccess(address != null);

        return address;
    }

    /**
     * True only when the fix has both coordinates and every address part (state, city, street,
     * country) is null.
     */
    private boolean isAddressMissing(LocationFix result) {
        GeocodedAddress address = result.getAddress();

        return result.getLatitude() != null && result.getLongitude() != null &&
            address.getState() == null && address.getCity() == null && address.getStreet() == null && address.getCountry() == null;
    }
}
