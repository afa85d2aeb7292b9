/*
 * Carries one geofence's fields and converts between the forms the SDK uses: a server JSON object,
 * a database row, a Parcel, and a Play Services Geofence. The JSON constructor turns the server
 * TTL into an absolute expirationDate. toGeofence turns that back into a remaining duration when
 * it builds, so the same object gives shorter durations as time passes. Every field is final and
 * is set once by whichever constructor builds the object.
 */
package in.ubee.api.ads.geofencing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the fields of a geofence received from the server, as stored locally and passed in parcels.
 */
public class SimpleGeofence implements Parcelable {

  /**
   * toString prints 1 as micro and any other value as macro, and the database and the server
   * parser use 2 for macro.
   */
  public final int type;
  public final String category;
  public final String geofenceId;
  public final double latitude;
  public final double longitude;
  public final double radius;
  public final long expirationDate;
  public final long inPollRate;
  public final long outPollRate;
  public final int transitionTypes;

  SimpleGeofence(int type, String category, String geofenceId, double latitude, double longitude, double radius,
                 long expirationDate, long inPollRate, long outPollRate, int transitionTypes) {
    this.type = type;
    this.category = category;
    this.geofenceId = geofenceId;
    this.latitude = latitude;
    this.longitude = longitude;
    this.radius = radius;
    this.expirationDate = expirationDate;
    this.inPollRate = inPollRate;
    this.outPollRate = outPollRate;
    this.transitionTypes = transitionTypes;
  }

  public SimpleGeofence(int type, int transitionTypes, JSONObject geofence) throws JSONException {
    this.type = type;
    this.transitionTypes = transitionTypes;
    // generateId() runs even when "id" is present, because Java evaluates the fallback argument
    // before optString is called. The random UUID is kept only when the key is absent.
    geofenceId = geofence.optString("id", generateId());
    // Only type 1 requires a category, and getString throws JSONException if it is missing. Other
    // types store null.
    category = type == 1 ? geofence.getString("category") : null;
    latitude = geofence.getDouble("lat");
    longitude = geofence.getDouble("lng");
    radius = geofence.getDouble("radius");

    // convert TTL (interval) to timestamp (current date/time + TTL expressed in millis)
    expirationDate = System.currentTimeMillis() + geofence.getLong("ttl");
    // Missing poll rates default to 0 through optLong.
    inPollRate = geofence.optLong("in_poll_rate");
    outPollRate = geofence.optLong("out_poll_rate");
  }

  public Geofence toGeofence() {
    // The remaining duration is clamped at 0. With expirationDate 1600000 and a current time of
    // 1900000, the builder gets 0 rather than -300000. The radius is narrowed to float for
    // setCircularRegion.
    return new Geofence.Builder()
        .setRequestId(geofenceId)
        .setTransitionTypes(transitionTypes)
        .setCircularRegion(latitude, longitude, (float) radius)
        .setExpirationDuration(Math.max(0L, expirationDate - System.currentTimeMillis()))
        .setNotificationResponsiveness(notificationResponsiveness)
        .build();
  }

  static String generateId() {
    return UUID.randomUUID().toString();
  }

  @Override
  public String toString() {
    return "SimpleGeofence: {" +
        "type=" + (type == 1 ? "micro" : "macro") +
        ", id='" + geofenceId + '\'' +
        ", latitude=" + latitude +
        ", longitude=" + longitude +
        ", transitionTypes=" + GeofenceUtils.transitionToString(transitionTypes) +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the Parcel constructor field for field.
    // Reordering either side shifts every later value.
    dest.writeInt(type);
    dest.writeString(category);
    dest.writeString(geofenceId);
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
    dest.writeDouble(radius);
    dest.writeLong(expirationDate);
    dest.writeLong(inPollRate);
    dest.writeLong(outPollRate);
    dest.writeInt(transitionTypes);
  }

  private SimpleGeofence(Parcel in) {
    type = in.readInt();
    category = in.readString();
    geofenceId = in.readString();
    latitude = in.readDouble();
    longitude = in.readDouble();
    radius = in.readDouble();
    expirationDate = in.readLong();
    inPollRate = in.readLong();
    outPollRate = in.readLong();
    transitionTypes = in.readInt();
  }

  /**
   * createFromParcel delegates to parseGeofence, and newArray delegates to createArray.
   */
  public static final Creator<SimpleGeofence> CREATOR
      = new Creator<SimpleGeofence>() {

    public SimpleGeofence parseGeofence(Parcel in) {
      return new SimpleGeofence(in);
    }

    public SimpleGeofence[] createArray(int size) {
      return new SimpleGeofence[size];
    }

    @Override
    public SimpleGeofence[] newArray(int size) {
      return createArray(size);
    }

    @Override
    public SimpleGeofence createFromParcel(Parcel in) {
      return parseGeofence(in);
    }
  };

  /**
   * Five minutes in milliseconds, 300000, passed to setNotificationResponsiveness.
   */
  private static final int notificationResponsiveness = (int) TimeUnit.MINUTES.toMillis(5);

}
