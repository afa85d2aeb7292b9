/*
 * Describes one map. The identifier, name, image URL, version and floor carry ConfigField keys for
 * JSON mapping, while the parsed SVG image and a loaded flag exist only in memory. loadImage
 * parses a stream into an SvgMapObject once and reuses it until clearImage drops it, and
 * getMapDrawable returns that object or null. equals and hashCode use only the identifier, and
 * hasNewerVersion compares only versions.
 */
package in.ubee.models;

import android.graphics.drawable.Drawable;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.exceptions.MapParseException;
import in.ubee.models.persistence.storage.StorageManager;
import in.ubee.obfuscated.ConfigField;
import in.ubee.obfuscated.JsonModel;
import in.ubee.obfuscated.JsonUtil;
import in.ubee.obfuscated.MapObject;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * This class is used to represent a RetailMap as defined by the server side.
 * 
 * It can be used to identify a map.
 * 
 */
public class RetailMap extends JsonModel {

	public static final String MAPPING_RETAIL_MAP = "retail_map";
	public static final String MAPPING_RETAIL_MAPS = "retail_maps";

	private static final long serialVersionUID = -3278490226897002853L;

	@ConfigField(key = "id")
	private String identifier;

	@ConfigField(key = "name")
	private String name;

	@ConfigField(key = "img_url")
	private String imageUrl;

	@ConfigField(key = "version")
	private long version;

	@ConfigField(key = "floor")
	private int floor;

	// Loading state and the parsed map image
	private boolean loaded;
	private SvgMapObject mapSvgObj;

	public RetailMap() {
		super();
	}

	/**
	 * A mapping failure is only printed and the constructor still returns, so fields may be left
	 * unset instead of an exception reaching the caller.
	 */
	public RetailMap(JSONObject json) {
		try {
			this.parseFromJSON(json);
		} catch (InvalidMappingException e) {
			e.printStackTrace();
		}
	}

	public static List<RetailMap> parseListFromJSON(JSONObject json)
			throws InvalidMappingException {
		return parseListFromJSON(RetailMap.class, json);
	}

	/**
	 * The list is read from the retail_maps key; the unchecked cast lets a subclass be parsed
	 * while the result stays typed as RetailMap.
	 */
	public static List<RetailMap> parseListFromJSON(
			Class<? extends RetailMap> clazz, JSONObject json)
			throws InvalidMappingException {
		List<RetailMap> retailMaps = JsonUtil.parseList(json, (Class<RetailMap>) clazz,
				MAPPING_RETAIL_MAPS);
		return retailMaps;
	}

	/**
	 * Tells if this map's version is greater than the version of the other
	 * map provided. The identifiers are not compared.
	 * 
	 * @param other
	 * @return
	 */
	public boolean hasNewerVersion(RetailMap other) {
		// The comparison is strictly greater, so equal versions return false; a null argument
		// throws NullPointerException.
		return this.version > other.version;
	}

	/**
	 * Looks up the storage File for this map's identifier and reports only whether it exists; its
	 * content is neither read nor parsed.
	 */
	public boolean hasImage() {
		File bitmapFile = StorageManager.getInstance().storageRetailMapImage(
				getId());
		return bitmapFile.exists();
	}

	/**
	 * The stream is read only on the first call after construction or clearImage. Later calls
	 * ignore the argument and return the cached drawable, so parsing a different image requires
	 * clearImage first.
	 */
	public Drawable loadImage(InputStream is) throws MapParseException {

		if (this.mapSvgObj == null) {
			this.mapSvgObj = new SvgMapObject(is);
		}

		return this.mapSvgObj.getDrawable();
	}

	/**
	 * Until the next loadImage, getMapDrawable also returns null.
	 */
	public void clearImage() {
		this.mapSvgObj = null;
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

	public MapObject getMapDrawable() {
		return this.mapSvgObj;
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

	/**
	 * Only the identifier feeds the hash, matching equals; a null identifier gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((identifier == null) ? 0 : identifier.hashCode());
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

	/**
	 * loadImage never changes this flag; only setLoaded does.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

}
