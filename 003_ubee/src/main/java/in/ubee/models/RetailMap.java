/*
 * Describes one retail floor map. Id, version, floor, name and the loaded flag are ORMLite
 * columns, while id, version, floor, name and image URL are JSON-mapped. The SVG image is parsed
 * on demand by loadImage into an SvgMapObject, which is cached until clearImage. hasImage checks
 * for a stored file through StorageManager. Equality and hashing depend only on the identifier.
 */
package in.ubee.models;

import android.graphics.drawable.Drawable;

import com.j256.ormlite.field.DatabaseField;

import in.ubee.models.exceptions.ApplicationException2;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.persistence.storage.StorageManager;
import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.DrawableSource;
import in.ubee.obfuscated.JsonModel;
import in.ubee.obfuscated.JsonUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class RetailMap extends JsonModel {

    private static final long serialVersionUID = -3278490226897002853L;

    public static final String MAPPING_RETAIL_MAP = "retail_map";
    /**
     * The key under which parseListFromJSON finds the array of maps.
     */
    public static final String MAPPING_RETAIL_MAPS = "retail_maps";

    /**
     * id = true makes this the table's primary key, and it is also the only field that equals
     * compares.
     */
    @ConfigKey(value = "id")
    @DatabaseField(id = true, columnName = "retail_map_id")
    private String identifier;

    @ConfigKey(value = "version")
    @DatabaseField(columnName = "version")
    private long version;
    
    @ConfigKey(value = "floor")
    @DatabaseField(columnName = "floor")
    private int floor;
    
    @ConfigKey(value = "name")
    @DatabaseField(columnName = "name")
    private String name;
    
    /**
     * Persisted in the "state" column but not JSON-mapped, so parsing a server map leaves it
     * false.
     */
    @DatabaseField(columnName = "state")
    private boolean loaded;

    @ConfigKey(value = "img_url")
    private String imageUrl;
    
    /**
     * Neither persisted nor mapped; it holds the parsed image between loadImage and clearImage.
     */
    private SvgMapObject mapSvgObj;

    public RetailMap() {
    }

    /**
     * A mapping failure is only printed, so a bad JSON object still gives a RetailMap with
     * whatever fields were set.
     */
    public RetailMap(JSONObject jsonObject) {
        try {
            parseFromJSON(jsonObject);
        } catch (InvalidMappingException ime) {
            ime.printStackTrace();
        }
    }

    /**
     * This method returns a list of retail maps from a given JSONObject
     * containing the JSON
     * @param jsonObject
     * 
     * @return <li>List<{@link RetailMap}></li> list of retail maps
     * @throws InvalidMappingException
     */
    public static List<RetailMap> parseListFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        return parseListFromJSON(RetailMap.class, jsonObject);
    }

    /**
     * This method returns a list of retail maps from a given JSONObject
     * containing the JSON
     * @param clazz
     * @param jsonObject
     * 
     * @return <li>List<{@link RetailMap}></li> list of retail maps
     * @throws InvalidMappingException
     */
    public static List<RetailMap> parseListFromJSON(Class<? extends RetailMap> clazz, JSONObject jsonObject) throws InvalidMappingException {
        // The unchecked casts rely on JsonUtils.parseList building instances of the given class
        // from the "retail_maps" array.
        return (List<RetailMap>) JsonUtils.parseList(jsonObject, (Class<RetailMap>) clazz, MAPPING_RETAIL_MAPS);
    }
    
    /**
     * Strictly newer: versions 4 against 3 give true, and 3 against 3 give false.
     */
    public boolean hasNewerVersion(RetailMap obj){
    	return this.version > obj.version;
    }
    
    public boolean hasImage(){
    	File f = StorageManager.getInstance().storageRetailMapImage(getId());
        return f.exists() ? true : false;
    }
    
    /**
     * Parses the stream only when no image is cached; later calls ignore the new stream and return
     * the cached drawable until clearImage runs. Parse errors reach the caller as
     * ApplicationException2, and the stream is not closed here.
     */
    public Drawable loadImage(InputStream in) throws ApplicationException2{
        if(mapSvgObj==null){
            mapSvgObj = new SvgMapObject(in);
        }
    	return mapSvgObj.getDrawable();
    }
    
    public void clearImage(){
        mapSvgObj = null;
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

    /**
     * Null until loadImage has succeeded, and again after clearImage.
     */
    public DrawableSource getMapDrawable() {
        return mapSvgObj;
    }

    @Override
    public String toString() {
    	return this.getName();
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
    public int hashCode() {
        final int prime = 31;
        // The hash is 31 plus the identifier's hash, or just 31 when there is no identifier, which
        // matches equals treating two null ids as equal.
        int result = prime * 1;
        if (identifier != null) {
            result = result + identifier.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RetailMap other = (RetailMap) obj;
        if(identifier == null){
        	if(other.identifier != null){
        		return false;
        	}
        }
        else if(!identifier.equals(other.identifier)){
        		return false;
        }
        return true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
