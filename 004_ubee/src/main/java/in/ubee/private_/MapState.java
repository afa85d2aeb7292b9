package in.ubee.private_;

import android.content.Context;

import in.ubee.api.location.LocationLookup;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.RetailInfo;
import in.ubee.models.RetailMap;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null scale, rotation or origin means not loaded; getScale and getRotation fall back to 1.0 and
 * 0.0, but scale(double) needs scale to be loaded.
 */
public class MapState implements RetailInfo.Levels {
    private static final String TAG = LogTags.tagFor(MapState.class);
    private final Context context;
    private String mapId;
    private Double scale;
    private Double rotation;
    private int level;
    private Double originX;
    private Double originY;
    private List<RetailMap> maps;
    
    
    public MapState(Context context) {
    	this.context = context;
    }
    
    /**
     * Context is left as it is.
     */
    public void reset() {
    	scale = null;
    	rotation = null;
    	mapId = null;
    	maps = null;
    	originX = null;
    	originY = null;
    	level = 0;
    }
    
    /* 
     * Update the map state using map information returned from the location service.
     */
    public void load(JSONObject data, String mapId) {
    	try {
            // Resets first, so keys missing from data stay null; a JSONException keeps whatever
            // was read before it.
            reset();
            setMapId(mapId);
    
	        if (data != null) {
	            if(data.has("map_scale"))
	                scale = data.getDouble("map_scale");
	            
	            if(data.has("rotation"))
	                //NOTE: Convert to radians
	                rotation =  Math.toRadians(data.getDouble("rotation"));
	            
				if (data.has("cs_level")) 
				    level = data.getInt("cs_level");		
				
				if (data.has("lat"))
					setOriginX(data.getDouble("lat"));
				
				if (data.has("lng"))
					setOriginY(data.getDouble("lng"));								
	        }
    	} catch(JSONException e) {
    	    
    	}       
	}
	
	/*
	 * Returns the current scale of the map
	 * @return The map scale
	 */
	public double getScale() {
		return scale != null ? scale.doubleValue() : 1.0;
	}

    public boolean isLevelReady() {
        return level >= LEVEL_READY;
    }
    
    public boolean isLevelLoaded() {
        return level >= LEVEL_LOADED;
    }
	
	/**
	 * A walking person's speed (1.2 m/s) in map units per second.
	 */
	public double getWalkingSpeed() {
		return 1.2 * getScale();
	}

	public double getRotation() {
		return rotation != null ? rotation.doubleValue() : 0.0;
	}
	
	public double scale(double input) {
		return input * scale;
	}
	
	public boolean isComplete() {
        // maps is set only by loadRemote, so the map stays incomplete until the map list has been
        // fetched.
        return rotation != null && scale != null && maps != null;
	}
	
	public String getMapId() {
		return mapId;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}
	
	public List<RetailMap> getMaps() {
		return maps;
	}

	public void setMaps(List<RetailMap> maps) {
		this.maps = maps;
	}
	
	/**
	 * Converts an offset from the global coordinate system for the map into the local coordinate system, defined by
	 * the rotation of the map.
	 * @param offset The displacement in the global coordinate system
	 * @return The displacement (or velocity) in the local coordinate system
	 */
    public Displacement toLocal(Displacement offset) {
    	// Works on a copy: rotate, flip y, then scale. With rotation 0 and scale 2, (0, 1) becomes
    	// (0, -2).
    	Displacement local = new Displacement(offset.getX(), offset.getY());
    	local.rotate(getRotation());
    	local.setY(-local.getY());
    	local.scale(getScale());	
    	
    	return local;
    }
    
    public void setOriginX(Double originX) {
    	this.originX = originX;
    }
    
    public void setOriginY(Double originY) {    
    	this.originY = originY;
    }
    
    private void fetchMaps(String venueId) throws ApiError {
        reset();
        
        if(venueId != null) {
            setMapId(venueId);
            
            try {
                JSONObject loaded = LocationLookup.fetchRetail(context, venueId);
                load(loaded, venueId);
                // Maps are fetched after load; any ApiError leaves maps null, so isComplete stays
                // false.
                loadRemote(venueId);
            } catch (ApiError e) {
                // Clear the map id so the next fix for this venue fetches again.
                setMapId(null);
            }
        }
    }
    
	private void loadRemote(String mapId) {
		try {
			List<RetailMap> maps = LocationLookup.fetchRetailMaps(context, mapId);
			setMaps(maps);
		} catch (ApiError e) {
			// Clear the map id so the next fix for this venue fetches again.
			setMapId(null);
		}
	}
	
	public void onLocation(LocationFix fix) {
		try {
			if(isMapChanged(fix)) {
				fetchMaps(fix.getRetailId());
			}
		} catch (ApiError e) {
			// Ignore!
		}
	}

	private boolean isMapChanged(LocationFix location) {
		// The reference check covers the same instance and both null; equals then covers distinct
		// equal strings.
		return (getMapId() != location.getRetailId()) &&
			     ((getMapId() == null) || !(getMapId().equals(location.getRetailId())));
	}
	
}
