package in.ubee.api.location;

/**
 * Why no location could be given; sent to listeners and as an Intent extra.
 */
public enum LocationError {
    UNAVAILABLE,
    WIFI_UNAVAILABLE,
    NETWORK_UNAVAILABLE,
    UNAUTHORIZED,
    INTERNAL_ERROR
}
