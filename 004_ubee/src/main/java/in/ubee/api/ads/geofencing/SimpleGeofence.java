/*
 * Holds one circular geofence with its polling rates, expiration time, watched transitions and
 * linked retail ids. It converts to and from server JSON, database rows (through the
 * package-private constructor), Parcels and Play services Geofence objects. All fields are final,
 * and each constructor leaves monitoredRetailIds non-null. Expiration is kept as an absolute
 * wall-clock time, computed from the server's relative ttl and turned back into a remaining
 * duration in toGeofence.
 */
package in.ubee.api.ads.geofencing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleGeofence implements Parcelable {

  /**
   * 5 minutes, or 300000 ms: the alert delay Play services is allowed, used in toGeofence.
   */
  private static final int NOTIFICATION_RESPONSIVENESS_MS = (int) TimeUnit.MINUTES.toMillis(5);

  public final int type /* Micro or macro */;
  public final String category;
  public final String id;
  public final double latitude;
  public final double longitude;
  public final double radius;
  /**
   * Absolute time in epoch milliseconds, not a duration.
   */
  public final long expirationDate;
  public final long inPollRate;
  public final long outPollRate;
  public final int transitionTypes;
  public final List<String> monitoredRetailIds;
  public final boolean trackTransition;

  /**
   * Used when rebuilding rows from the database. A null retail list becomes an empty one.
   */
  SimpleGeofence(int type, String category, String id, double latitude, double longitude, double radius,
                 long expirationDate, long inPollRate, long outPollRate, int transitionTypes,
                 boolean trackTransition, List<String> monitoredRetailIds) {
    this.type = type;
    this.category = category;
    this.id = id;
    this.latitude = latitude;
    this.longitude = longitude;
    this.radius = radius;
    this.expirationDate = expirationDate;
    this.inPollRate = inPollRate;
    this.outPollRate = outPollRate;
    this.transitionTypes = transitionTypes;
    this.monitoredRetailIds = monitoredRetailIds != null ? monitoredRetailIds : new ArrayList<String>();
    this.trackTransition = trackTransition;
  }

  /**
   * Creates a SimpleGeofence from a JSONObject.
   */
  public SimpleGeofence(int type, int transitionTypes, JSONObject jsonObject) throws JSONException {
    this.type = type;
    this.transitionTypes = transitionTypes;
    // optString falls back to a fresh UUID only when "id" is missing, so the same id-less entry
    // parsed twice gets two different ids.
    this.id = jsonObject.optString("id", generateId());
    // Only micro geofences (type 1) carry a category
    this.category = type == 1 ? jsonObject.getString("category") : null;
    this.latitude = jsonObject.getDouble("lat");
    this.longitude = jsonObject.getDouble("lng");
    this.radius = jsonObject.getDouble("radius");
    // ttl is relative: parsing at time T with ttl 3600000 gives an expirationDate of T + 3600000.
    this.expirationDate = System.currentTimeMillis() + jsonObject.getLong("ttl");
    // Missing rates become 0 through optLong's default.
    this.inPollRate = jsonObject.optLong("in_poll_rate");
    this.outPollRate = jsonObject.optLong("out_poll_rate");
    this.monitoredRetailIds = new ArrayList<>();

    // indoor_ids is optional; without it the retail list stays empty.
    final JSONArray monitorRetails = jsonObject.optJSONArray("indoor_ids");
    if (monitorRetails != null) {
      for (int i = 0; i < monitorRetails.length(); i++) {
        final String indoorId = monitorRetails.getString(i);
        monitoredRetailIds.add(indoorId);
      }
    }

    // Missing register_visit means transitions are not tracked.
    this.trackTransition = jsonObject.optBoolean("register_visit", false);
  }

  /**
   * The remaining time is clamped at zero, so a geofence that expired 10 s ago gets a duration of
   * 0 instead of -10000. The radius is narrowed to float, as the builder requires.
   */
  public Geofence toGeofence() {
    return new Geofence.Builder()
        .setRequestId(id)
        .setTransitionTypes(transitionTypes)
        .setCircularRegion(latitude, longitude, (float) radius)
        .setExpirationDuration(Math.max(0L, expirationDate - System.currentTimeMillis()))
        .setNotificationResponsiveness(NOTIFICATION_RESPONSIVENESS_MS)
        .build();
  }

  static String generateId() {
    return UUID.randomUUID().toString();
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes must follow the exact order the Parcel constructor reads them, so a new field has to be
   * added in the same position in both. The boolean travels as an int.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.type);
    dest.writeString(this.category);
    dest.writeString(this.id);
    dest.writeDouble(this.latitude);
    dest.writeDouble(this.longitude);
    dest.writeDouble(this.radius);
    dest.writeLong(this.expirationDate);
    dest.writeLong(this.inPollRate);
    dest.writeLong(this.outPollRate);
    dest.writeInt(this.transitionTypes);
    dest.writeInt(this.trackTransition ? 1 : 0);
    dest.writeStringList(this.monitoredRetailIds);
  }

  /**
   * Reads back in writeToParcel's order. The retail list is created first so readStringList can
   * fill it.
   */
  private SimpleGeofence(Parcel in) {
    this.type = in.readInt();
    this.category = in.readString();
    this.id = in.readString();
    this.latitude = in.readDouble();
    this.longitude = in.readDouble();
    this.radius = in.readDouble();
    this.expirationDate = in.readLong();
    this.inPollRate = in.readLong();
    this.outPollRate = in.readLong();
    this.transitionTypes = in.readInt();
    this.trackTransition = in.readInt() != 0;
    this.monitoredRetailIds = new ArrayList<>();
    in.readStringList(monitoredRetailIds);
  }

  /**
   * Required by Parcelable so the system can rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<SimpleGeofence> CREATOR = new Parcelable.Creator<SimpleGeofence>() {
    @Override public SimpleGeofence createFromParcel(Parcel source) {
      return new SimpleGeofence(source);
    }

    @Override public SimpleGeofence[] newArray(int size) {
      return new SimpleGeofence[size];
    }
  };

  @Override public String toString() {
    return "SimpleGeofence{" +
        "type=" + type +
        ", id='" + id + '\'' +
        ", latitude=" + latitude +
        ", longitude=" + longitude +
        ", radius=" + radius +
        ", expirationDate=" + expirationDate +
        ", inPollRate=" + inPollRate +
        ", outPollRate=" + outPollRate +
        ", transitionTypes=" + transitionTypes +
        ", monitoredRetailIds=" + monitoredRetailIds +
        ", trackTransition=" + trackTransition +
        '}';
  }
}
