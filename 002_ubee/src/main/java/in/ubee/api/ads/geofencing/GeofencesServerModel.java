package in.ubee.api.ads.geofencing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import in.ubee.api.SdkConfig;
import in.ubee.api.exception.GeofenceException;
import in.ubee.private_.Checks;
import in.ubee.private_.CrashReporter;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to convert a server response with geofences information to raw objects that can be used
 * elsewhere by the SDK.
 * Such response contains all micro and macro geofences.
 */
public class GeofencesServerModel {

  public List<SimpleGeofence> microGeofences;
  public SimpleGeofence macroGeofence;
  public long sleepDuration;

  private static final String TAG = LogHelper.tagFor(GeofencesServerModel.class);

  private GeofencesServerModel(List<SimpleGeofence> microGeofences, SimpleGeofence macroGeofence, long sleepDuration) {
    this.microGeofences = microGeofences;
    this.macroGeofence = macroGeofence;
    this.sleepDuration = sleepDuration;
  }

  /**
   * Deserialize geofences JSON into this object's geofences
   *
   * @param response JSON object containing the geofences information
   * @return raw representation of the JSON object
   * @throws GeofenceException if something went wrong during geofences deserialization
   */
  @Nullable
  public static GeofencesServerModel fromJson(@NonNull JSONObject response) throws GeofenceException {

    // Any failure, such as a missing "sleep" or a malformed entry, is reported and rethrown as
    // GeofenceException. The shown code returns a model or throws; it never returns null.
    try {
      // Stays null when "micro" is absent, which differs from an empty list when "micro" is
      // present but empty.
      List<SimpleGeofence> microGeofences = null;
      if (response.has("micro")) {
        JSONArray microBeacons = response.getJSONArray("micro");
        if (microBeacons != null) {
          microGeofences = new ArrayList<>();
          for (int i = 0; i < microBeacons.length(); i++) {
            final JSONObject microGeofence = microBeacons.getJSONObject(i);
            // Micro geofences are type 1 with transition types 3 (enter and exit). A single
            // malformed entry aborts the whole parse.
            microGeofences.add(new SimpleGeofence(1, 3, microGeofence));
          }
        }
      }

      SimpleGeofence macroGeofence = null;
      if (response.has("macro")) {
        // The macro geofence is type 2 with transition type 2 (exit only).
        macroGeofence = new SimpleGeofence(2, 2, response.getJSONObject("macro"));
      }

      // "sleep" is required, and its absence throws.
      final long sleepDuration = response.getLong("sleep");

      return new GeofencesServerModel(microGeofences, macroGeofence, sleepDuration);

    } catch (Throwable throwable) {
      CrashReporter.notifyError(TAG, throwable, SdkConfig.SdkModule.GEOFENCING);
      throw new GeofenceException("Geofence Serialization has failed: " + RequestException.getFormattedMessage
          (throwable), throwable);
    }

  }

  /**
   * Builds a new list with the micro geofences first and the macro geofence last.
   */
  public ArrayList<SimpleGeofence> getGeofences() {
    ArrayList<SimpleGeofence> geofences = new ArrayList<>();
    if (!Checks.isNullOrEmpty(microGeofences)) geofences.addAll(microGeofences);
    if (macroGeofence != null) geofences.add(macroGeofence);
    return geofences;
  }

  @Override
  public String toString() {
    return "GeofencesServerModel{" +
        "microGeofences=" + microGeofences +
        ", macroGeofence=" + macroGeofence +
        ", sleep=" + sleepDuration +
        '}';
  }
}
