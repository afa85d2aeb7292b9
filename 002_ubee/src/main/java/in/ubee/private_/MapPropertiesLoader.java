/*
 * Holds the current retail's map properties: scale, rotation, crowdsourcing level and map list.
 * refreshFor reloads only when a location's retail id differs from the stored one. Navigation data
 * is fetched and parsed by load, and its success callback then requests the maps. The retail id is
 * stored before either fetch returns, so repeated refreshes for the same retail do not refetch. A
 * navigation failure clears it again so the next refresh retries.
 */
package in.ubee.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.location.LocationClient;
import in.ubee.api.models.CrowdSourcing;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.models.RetailMap;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPropertiesLoader implements CrowdSourcing.Levels {

    private static final String TAG = LogHelper.tagFor(MapPropertiesLoader.class);

    private final Context context;

    private Double mapScale;

    private Double rotation;

    private List<RetailMap> maps;

    private Double latitude;

    private Double longitude;

    private String retailId;

    private int csLevel;

    public MapPropertiesLoader(Context context) {
        this.context = context;
    }

    /**
     * Clears every property; isLoaded is false afterwards because rotation, scale and maps are all
     * null.
     */
    public void reset() {
        mapScale = null;
        rotation = null;
        retailId = null;
        maps = null;
        latitude = null;
        longitude = null;
        csLevel = 0;
    }

    public void load(JSONObject json, String retailId) {
        try {
            // Reset first so keys missing from the JSON stay null and fall back to the getter
            // defaults. csLevel is reset to 0 and stays 0 when cs_level is absent.
            // A JSONException keeps the fields read before it.
            reset();
            setRetailId(retailId);

            if (json != null) {
                if (json.has("map_scale")) {
                    mapScale = json.getDouble("map_scale");
                }
                if (json.has("rotation")) {
                    // The JSON gives degrees and the value is stored in radians, the unit
                    // transformPoint passes on; for example, 90 becomes about 1.5708.
                    rotation = Math.toRadians(json.getDouble("rotation"));
                }
                if (json.has("cs_level")) {
                    csLevel = json.getInt("cs_level");
                }
                if (json.has("lat")) {
                    setLatitude(json.getDouble("lat"));
                }
                if (json.has("lng")) {
                    setLongitude(json.getDouble("lng"));
                }
            }

        } catch (final JSONException e) {
            if (SdkConfig.locationDebug) {
                Log.e(TAG, "bad map properties json", e);
            }
        }
    }

    public double getMapScale() {
        // An unset scale means 1.0, so transformPoint leaves lengths unchanged.
        return (mapScale != null) ? mapScale : 1.00;
    }

    /**
     * Sandbox mode makes both checks true; otherwise the cs_level value, 0 when absent, is
     * compared with the thresholds in CrowdSourcing.Levels.
     */
    public boolean isCrowdSourcingRequired() {
        return SdkConfig.sandbox || (csLevel >= REQUIRED_LEVEL);
    }

    public boolean isCrowdSourcingAllowed() {
        return SdkConfig.sandbox || (csLevel >= ALLOWED_LEVEL);
    }

    public double getRotation() {
        return (rotation != null) ? rotation : 0;
    }

    public double scaleDistance(double distance) {
        // Reads the raw mapScale field, so callers check isLoaded first, as setReferencePosition
        // does.
        return (distance * mapScale);
    }

    public boolean isLoaded() {
        // All three of rotation, scale and maps are needed, so navigation JSON without a rotation
        // key never counts as loaded.
        return (rotation != null) && (mapScale != null) && (maps != null);
    }

    public String getRetailId() {
        return retailId;
    }

    public void setRetailId(String retailId) {
        this.retailId = retailId;
    }

    public List<RetailMap> getMaps() {
        return maps;
    }

    public void setMaps(List<RetailMap> maps) {
        this.maps = maps;
    }

    /**
     * Works on a copy: it rotates by the map rotation, flips Y, then scales. Example with rotation
     * 0 and scale 2: (3, 4) becomes (3, -4), then (6, -8).
     */
    public GeoPoint transformPoint(GeoPoint coord) {
        final GeoPoint result = new GeoPoint(coord.getX(), coord.getY());
        result.rotate(getRotation());
        result.setY(-result.getY());
        result.multiply(getMapScale());
        return result;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    private void loadNavigationData(final String retailId)
            throws RequestException {

        // Resets before the fetch so the previous retail's properties are not used for the new
        // one; the new id is stored right away.
        reset();
        if (retailId != null) {
            setRetailId(retailId);
            LocationClient.getInstance(context).fetchNavigation(retailId, new Callback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    load(result, retailId);
                    loadMaps(retailId);
                }

                @Override
                public void onError(RequestException exception) {
                    // Clears the id only if no other retail has been stored meanwhile, so a later
                    // refresh for this retail tries again.
                    if (retailId.equals(getRetailId())) {
                        setRetailId(null);
                    }
                    if (SdkConfig.locationDebug) {
                        Log.w(TAG, "Failed to request navigation data for map properties. "
                                + RequestException.getFormattedMessage(exception));
                    }
                }
            });
        }
    }

    private void loadMaps(final String retailId) {
        LocationClient.getInstance(context).fetchMaps(retailId, new Callback<List<RetailMap>>() {
            @Override
            public void onSuccess(List<RetailMap> response) {
                setMaps(response);
                if (SdkConfig.locationDebug) {
                    Log.i(TAG, "Map properties for the retail (" + retailId + ") is loaded");
                }
            }

            @Override
            public void onError(RequestException exception) {
                if (SdkConfig.locationDebug) {
                    Log.w(TAG, "Failed to request map for map properties. "
                            + RequestException.getFormattedMessage(exception));
                }
            }
        });
    }

    public void refreshFor(GeofenceRequestParams location) {
        try {
            if (isRetailChanged(location)) {
                this.loadNavigationData(location.getRetailId());
            }
        } catch (final RequestException e) {
            if (SdkConfig.locationDebug) {
                Log.w(TAG, "Failed to load map properties. "
                        + RequestException.getFormattedMessage(e));
            }
        }
    }

    private boolean isRetailChanged(GeofenceRequestParams location) {
        // The identity check first treats two nulls or the same instance as unchanged; otherwise
        // any difference counts. Example: a stored null and location A gives true, while a stored
        // A and an equal but distinct string A gives false.
        return getRetailId() != location.getRetailId() && (getRetailId() == null
                || !getRetailId().equals(location.getRetailId()));
    }
}
