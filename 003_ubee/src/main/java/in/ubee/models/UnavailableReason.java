/*
 * Marks which source, Wi-Fi or GPS, could not supply data for a LocationRecord.
 */
package in.ubee.models;

public enum UnavailableReason {
	WIFI_UNAVAILABLE, GPS_UNAVAILABLE
}
