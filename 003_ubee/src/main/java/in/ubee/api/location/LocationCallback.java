package in.ubee.api.location;

import in.ubee.models.IndoorPosition;

/**
 * Either argument may be null. BaseLocationListener.shouldNotify always notifies for a null
 * result.
 */
public interface LocationCallback
{
	/**
	 * Defines a callback method for getting the user's current location or an error.
	 *
	 * @param locationResult Contains information about the user's current location
	 * @param locationError  Contains the error that prevented the update of the user's current location
	 */
	void onLocationResult(IndoorPosition locationResult, final LocationError locationError);
}
