package in.ubee.obfuscated;

import in.ubee.api.location.LocationApi;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.LocationReport;
import in.ubee.models.PositionEstimate;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationMapper {

	private PositionEstimate lastResult;

	/**
	 * Maps a location request to a PositionEstimate object, with a retry policy.
	 * 
	 * @param request
	 *            instance of {@link LocationReport} with the request data
	 * @param retries
	 *            the number of retries to do if necessary. A non-positive
	 *            number will mean no retries.
	 * @return mapped PositionEstimate
	 */
	public PositionEstimate map(LocationReport request, int retries)
			throws NetworkException, UbeeException {
		try { 
			JSONObject result = null;

			result = requestWithRetry(LocationApi.getInstance(),
					request, retries, 0);

			PositionEstimate mappedPositionEstimate = new PositionEstimate(result);
			mappedPositionEstimate.setTimestamp(request.getTimestamp());
			lastResult = mappedPositionEstimate;
			return mappedPositionEstimate;
		} catch (JSONException e) {
			InvalidMappingException ex = new InvalidMappingException("Failed trying to map either LocationData/LocationResult from json");
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}

	}
	
	public PositionEstimate getLastResult() {
		return lastResult;
	}

	public JSONObject requestWithRetry(
			LocationApi requester, LocationReport request, int retries,
			int i) throws NetworkException, UbeeException, JSONException {
		try {
			return requester.requestLocation(request);
		} catch (RetryableException e) {
			if (i < retries) {
				return requestWithRetry(requester, request, retries, i + 1);
			}
			throw e;
		}
	}


}
