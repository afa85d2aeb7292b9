/*
 * Holds one floor map of a retail site, with its id, version, floor number, name and image URL,
 * read from JSON and stored through ORMLite. imageUrl exists only in JSON and loaded only in the
 * database, as the state column. The map image is parsed on demand from a stream into a transient
 * SvgMapObject, which is kept until clearImage and shared with getMapDrawable. The static helpers
 * parse lists, sort maps by floor and pick a map by floor.
 */
package in.ubee.models;

import android.graphics.drawable.Drawable;

import com.j256.ormlite.field.DatabaseField;

import in.ubee.models.exceptions.ApplicationException2;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.persistence.storage.StorageManager;
import in.ubee.models.util.JsonModels;
import in.ubee.models.util.ModelBase;
import in.ubee.obfuscated.ZoomImageSource;
import in.ubee.private_.DebugFlags;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a store's map
 */
public class RetailMap extends ModelBase {

    private static final long serialVersionUID = -3278490226897002853L;

    protected static final String MAPPING_RETAIL_MAPS = "retail_maps";

    @JsonField(name = "id")
    @DatabaseField(id = true, columnName = "retail_map_id")
    private String identifier;

    @JsonField(name = "version")
    @DatabaseField(columnName = "version")
    private long version;

    @JsonField(name = "floor")
    @DatabaseField(columnName = "floor")
    private int floor;

    @JsonField(name = "name")
    @DatabaseField(columnName = "name")
    private String name;

    @JsonField(name = "img_url")
    private String imageUrl;

    @DatabaseField(columnName = "state")
    private boolean loaded;

    /**
     * Transient, so serialization skips the parsed image and it must be loaded again afterwards.
     */
    private transient SvgMapObject mapSvgObj;

    public RetailMap() {

    }

    /**
     * Mapping errors are swallowed and printed only in debug builds, so the object may be left
     * partly filled.
     */
    public RetailMap(JSONObject json) {
        try {
            parseFromJSON(json);
        } catch (InvalidMappingException e) {
            if (DebugFlags.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }

    public static List<RetailMap> parseListFromJSON(JSONObject json) throws InvalidMappingException {
        return parseListFromJSON(RetailMap.class, json);
    }
    
    public static List<RetailMap> parseListFromJSON(
    		final Class<? extends RetailMap> clazz, final JSONObject json) throws InvalidMappingException {
        // Reads the list stored under the retail_maps key; the unchecked cast lets subclasses
        // share the same parser.
        return JsonModels.parseList(json, (Class<RetailMap>) clazz, MAPPING_RETAIL_MAPS, new ArrayList<RetailMap>());
    }

    public static List<RetailMap> parseListFromJSONArray(final JSONArray jsonArray) throws InvalidMappingException {
        return JsonModels.parseArray(jsonArray, RetailMap.class, new ArrayList<RetailMap>());
    }

    public static JSONArray parseListToJSONArray(final List<RetailMap> retailMaps) throws InvalidMappingException {
        return JsonModels.toJSONArray(retailMaps);
    }

    /**
     * Strictly greater, so equal versions count as not newer.
     */
    public boolean hasNewerVersion(RetailMap retailMap) {
        return version > retailMap.version;
    }

    public boolean hasImage() {
        // Checks only that the stored image file for this id exists on disk; it does not check
        // that the file parses.
        return StorageManager.getInstance().storageRetailMapImage(getId()).exists();
    }

    /**
     * The stream is read only when no image is cached; later calls ignore the stream and return
     * the cached drawable until clearImage is called.
     */
    public Drawable loadImage(InputStream in) throws ApplicationException2 {
        if (mapSvgObj == null) {
            mapSvgObj = new SvgMapObject(in);
        }
        return mapSvgObj.getDrawable();
    }

    public void clearImage() {
        mapSvgObj = null;
    }

    public ZoomImageSource getMapDrawable() {
        return mapSvgObj;
    }

    public String getId() {
        return identifier;
    }

    public void setId(String id) {
        this.identifier = id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Based on the identifier alone, matching equals; a null id hashes to 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RetailMap other = (RetailMap) obj;
        if (identifier == null) {
            if (other.identifier != null)
                return false;
        } else if (!identifier.equals(other.identifier))
            return false;
        return true;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    
    /**
     * Sorts by floor number, ascending; for example, floors 2, -1 and 0 sort as -1, 0, 2.
     */
    public static Comparator<RetailMap> getComparatorByFloor(){
    	return new Comparator<RetailMap>() {
			@Override
			public int compare(RetailMap lhs, RetailMap rhs) {
				return compareFloors(lhs, rhs);
			}

			private int compareFloors(RetailMap lhs, RetailMap rhs) {
				return Integer.valueOf(lhs.getFloor()).compareTo(rhs.getFloor());
			}
		};
    }
    
    /**
     * Returns the first map in list order with that floor, or null when none matches, including
     * for an empty list.
     */
    public static RetailMap getRetailMapByFloor(List<RetailMap> maps, int floor){
    	for (RetailMap map : maps) {
    		if (map.getFloor() == floor) {
    			return map;
    		}
    	}
    	return null;
    }
}
