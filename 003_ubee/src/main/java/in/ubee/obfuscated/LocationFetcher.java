/*
 * Sends one LocationRecord to LocationApi and turns the JSON reply into an IndoorPosition,
 * retrying only while the call throws LocationUnavailableException. The latest successful position
 * is kept for getLastLocation.
 */
package in.ubee.obfuscated;

import in.ubee.api.location.LocationApi;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.IndoorPosition;
import in.ubee.models.LocationRecord;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationFetcher
{
  private IndoorPosition lastLocation;

  public IndoorPosition fetch(LocationRecord fixedScan,int maxRetries)
    throws NetworkException, UbeeException
  {
    IndoorPosition location = null;
    try {
      LocationApi locationClient = LocationApi.peekInstance();
      JSONObject locationResult = requestWithRetry(locationClient, fixedScan,maxRetries, 0);
      location = new IndoorPosition(locationResult);
      // The position takes the scan's timestamp, not the time of the reply.
      location.setTimestamp(fixedScan.getTimestamp());
      lastLocation = location;
    } catch (JSONException JEx) {
      InvalidMappingException IMEx = new InvalidMappingException("Failed trying to map either LocationData/LocationResult from json");
      IMEx.setStackTrace(JEx.getStackTrace());
      throw IMEx;
    }
    return location;
  }

  public IndoorPosition getLastLocation() {
    return lastLocation;
  }

  public JSONObject requestWithRetry(LocationApi client, LocationRecord data, int maxRetries, int retries)
    throws NetworkException, UbeeException, JSONException
  {
    try {
      return client.locate(data);
    } catch (LocationUnavailableException ex) {
      // Example: maxRetries 2 allows calls at retries 0, 1 and 2, three in all, with no pause
      // between them; a negative value allows one call.
      if (retries < maxRetries) {
        return requestWithRetry(client, data, maxRetries, retries + 1);
      }
      throw ex;
    }
  }
}
