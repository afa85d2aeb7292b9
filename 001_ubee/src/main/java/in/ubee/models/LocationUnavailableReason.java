/*
 * The values that LocationReport.addUnavailableReason records, one constant for each unavailable
 * source.
 */
package in.ubee.models;

public enum LocationUnavailableReason {

	WIFI_UNAVAILABLE,
	GPS_UNAVAILABLE;

}
