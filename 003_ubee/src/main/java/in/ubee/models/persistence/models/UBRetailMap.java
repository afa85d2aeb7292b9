package in.ubee.models.persistence.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.persistence.database.DatabaseManager;
import in.ubee.models.persistence.database.managers.RetailMapDBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The persistable retail maps.
 */
@DatabaseTable(tableName = "retail_maps")
public class UBRetailMap extends RetailMap {
    private static final long serialVersionUID = -6804997064552078338L;

    /** The database manager for the class */
    private static RetailMapDBManager databaseManager;

    /** The retail to which this map is associated */
    @DatabaseField(columnName = "retail_id", foreign = true, foreignColumnName = "retail_id", foreignAutoRefresh = true)
    private UBRetail retail;

    /**
     * Mapping is left to RetailMap; this constructor declares no InvalidMappingException.
     */
    public UBRetailMap(JSONObject jsonObject) {
        super(jsonObject);
    }

    public UBRetailMap() {}

    /*************************************
     * GETTERS AND SETTERS
     *************************************/
    /**
     * Returns the retail to which this map is associated
     * 
     * @return The retail to which this map is associated
     */
    public Retail getRetail() {
        // Because of foreignAutoRefresh, this retail is filled in when the map is read from the
        // database.
        return retail;
    }

    /**
     * Allows the map to be associated to a different retail
     * 
     * @param retail
     *            The new retail as association
     */
    public void setRetail(UBRetail retail) {
        // Only the field changes; the retail_id column is written when the map is saved.
        this.retail = retail;
    }

    /*************************************
     * STATIC METHODS
     *************************************/
    /**
     * Returns the database manager for this class.
     * 
     * @return The database manager for this class.
     */
    public static RetailMapDBManager getDatabaseManager() {
        // The manager is looked up once and kept in a static field. The cast relies on
        // DatabaseManager registering a RetailMapDBManager for UBRetailMap.
        if (databaseManager == null) {
            databaseManager = (RetailMapDBManager) DatabaseManager.getInstance().getManager(UBRetailMap.class);
        }

        return databaseManager;
    }

    /**
     * This method parses a list of retail maps from the received json. The JSON
     * must contain a json array named "retail_maps", which contains a list of
     * retail map objects.
     * 
     * @param jsonObject
     *            The json to parse the maps from
     * @return The list of maps retrieved, matching the json objects
     * @throws InvalidMappingException
     *             Thrown exception when a retail map can't be created from the
     *             received json
     */
    public static List<UBRetailMap> parseMapListFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        List<UBRetailMap> result = null;
        JSONArray mapsJSONArray;

        // A missing "retail_maps" array leaves result null and leads to InvalidMappingException. A
        // bad element after that also leads to InvalidMappingException. An empty array gives an empty
        // list.
        try {
            mapsJSONArray = jsonObject.getJSONArray("retail_maps");
            result = new ArrayList<UBRetailMap>(mapsJSONArray.length());

            for (int i = 0; i < mapsJSONArray.length(); i++) {
                result.add(new UBRetailMap(mapsJSONArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        if (result != null)
            return result;

        throw new InvalidMappingException("RetailMap json mapping has failed");
    }
}
