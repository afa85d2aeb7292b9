package in.ubee.private_;

import in.ubee.api.location.LocationError;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

/**
 * The host app's location requests (Ubee.requestLocation): the default handling, with the
 * listener called on the main thread.
 */
public class DefaultLocationSource extends DefaultResultHandler {

    @Override
    public void onResult(final LocationListener listener, final LocationFix fix, final LocationReport report, Location location) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLocationReceived(fix, report);
            }
        });
    }

    @Override
    public void onError(final LocationListener listener, final LocationError error, final LocationReport report) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLocationError(error, report);
            }
        });
    }
}
