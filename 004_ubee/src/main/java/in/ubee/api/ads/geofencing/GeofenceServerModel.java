/*
 * Parses the server's geofence response into micro geofences, an optional macro geofence and a
 * sleep time. fromJson makes each micro entry type 1 watching enter and exit, and the macro entry
 * type 2 watching exit only. Any parse failure is reported through ErrorReporter and rethrown as
 * GeofenceException. toGeofenceList flattens the result with micro geofences first and the macro
 * last.
 */
package in.ubee.api.ads.geofencing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;

import in.ubee.api.exception.GeofenceException;
import in.ubee.api.SdkState.Product;
import in.ubee.private_.ApiError;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeofenceServerModel {

  private static final String LOG_TAG = LogTags.tagFor(GeofenceServerModel.class);

  /**
   * Null when the response has no "micro" key; may be empty when the array is.
   */
  public List<SimpleGeofence> microGeofences;
  public SimpleGeofence macroGeofence;
  /**
   * Taken as-is from the required "sleep" field.
   */
  public long sleepTime;

  private GeofenceServerModel(List<SimpleGeofence> microGeofences, SimpleGeofence macroGeofence,
                              long sleepTime) {
    this.microGeofences = microGeofences;
    this.macroGeofence = macroGeofence;
    this.sleepTime = sleepTime;
  }

  /**
   * "sleep" is required: getLong throws when it is missing, so the whole response fails even when
   * the geofences parsed. Each micro entry also needs a category, because type 1 makes the
   * SimpleGeofence constructor read it.
   */
  @Nullable
  public static GeofenceServerModel fromJson(@NonNull JSONObject jsonObject) throws GeofenceException {
    try {
      List<SimpleGeofence> micro = null;

      if (jsonObject.has("micro")) {
        final JSONArray jsonMicros = jsonObject.getJSONArray("micro");

        if (jsonMicros != null) {
          micro = new ArrayList<>();
          for (int i = 0; i < jsonMicros.length(); i++) {
            JSONObject entry = jsonMicros.getJSONObject(i);
            SimpleGeofence geo = new SimpleGeofence(1,
                Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT, entry);
            micro.add(geo);
          }
        }
      }

      SimpleGeofence macro = null;
      if (jsonObject.has("macro")) {
        macro = new SimpleGeofence(2, Geofence.GEOFENCE_TRANSITION_EXIT,
            jsonObject.getJSONObject("macro"));
      }
      long sleep = jsonObject.getLong("sleep");

      return new GeofenceServerModel(micro, macro, sleep);
    } catch (Throwable throwable) {
      ErrorReporter.report(LOG_TAG, throwable, Product.GEOFENCING);
      throw new GeofenceException("Geofence Serialization has failed: " +
          ApiError.getFormattedMessage(throwable), throwable);
    }
  }

  /**
   * Returns a new list, empty when neither part is present. For example, two micro geofences plus
   * a macro give size 3, with the macro at index 2.
   */
  public ArrayList<SimpleGeofence> toGeofenceList() {
    ArrayList<SimpleGeofence> geofenceList = new ArrayList<>();
    if (!Preconditions.isEmpty(microGeofences)) {
      geofenceList.addAll(microGeofences);
    }

    if (macroGeofence != null) {
      geofenceList.add(macroGeofence);
    }

    return geofenceList;
  }

  @Override public String toString() {
    return "GeofencesServerModel{" +
        "microGeofences=" + microGeofences +
        ", macroGeofence=" + macroGeofence +
        ", sleep=" + sleepTime +
        '}';
  }
}
