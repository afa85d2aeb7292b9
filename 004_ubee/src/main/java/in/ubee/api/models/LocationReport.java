package in.ubee.api.models;

import in.ubee.api.models.LocationMetadata.LocationSourceType;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * The metadata of each source that a location request went through; a later entry of a source
 * replaces the earlier one.
 */
public class LocationReport implements Serializable {

    private static final long serialVersionUID = 1L;

    private final EnumMap<LocationSourceType, LocationMetadata> metadata =
        new EnumMap<LocationSourceType, LocationMetadata>(LocationSourceType.class);

    public void addMetadata(LocationMetadata entry) {
        metadata.put(entry.getType(), entry);
    }

    /**
     * @return the source's metadata, or null when the request did not go through it
     */
    public LocationMetadata getMetadata(LocationSourceType type) {
        return metadata.get(type);
    }
}
