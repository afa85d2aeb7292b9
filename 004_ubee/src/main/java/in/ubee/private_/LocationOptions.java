package in.ubee.private_;

/**
 * The SDK's own tagged location requests (geofencing, for its ads): the default handling, and the
 * requests ask the service for an immediate scan.
 */
public class LocationOptions extends DefaultResultHandler {

    @Override
    public boolean getRequestOptions() {
        return true;
    }
}
