/*
 * Model holding madId and a list of geofence ids, mapped by JsonField to the keys mad_id and
 * geofence_ids.
 */
package in.ubee.private_;

import in.ubee.models.util.ModelBase;

import java.util.List;

public class MadGeofenceRequest extends ModelBase {

  @JsonField(name = "mad_id")
  public String madId;

  @JsonField(name = "geofence_ids")
  public List<String> geofenceIds;

  public MadGeofenceRequest(String madId, List<String> geofenceIds) {
    this.madId = madId;
    this.geofenceIds = geofenceIds;
  }
}
