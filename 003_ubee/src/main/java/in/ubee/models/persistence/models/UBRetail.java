package in.ubee.models.persistence.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import in.ubee.models.Retail;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.persistence.database.DatabaseManager;
import in.ubee.models.persistence.database.managers.RetailDBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The retail model class that matches and retail database entry.
 */
@DatabaseTable(tableName = "retails")
public class UBRetail extends Retail {
    private static final long serialVersionUID = -8089461760348660603L;

    /** Foreign collection containing the stores belonging to this retail */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<UBStore> stores;
    /** Foreign collection containing the maps belonging to this retail */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<UBRetailMap> maps;

    /** List of stores also stored in {@code stores}. Used for getting it faster */
    private List<UBStore> retailStores;
    /** List of maps also stored in {@code maps}. Used for getting it faster */
    private List<UBRetailMap> retailMaps;

    /** Database manager for the retails */
    private static RetailDBManager databaseManager;

    /**
     * Standard constructor that creates a retail from the given JSON.
     * 
     * @param jsonObject
     *            The JSON to get the retail from
     * @throws InvalidMappingException
     *             Exception thrown if the JSON can't be mapped correctly
     */
    public UBRetail(JSONObject jsonObject) throws InvalidMappingException {
        super(jsonObject);
    }

    /**
     * Default constructor as needed by ORMLite.
     */
    public UBRetail() {}

    /*************************************
     * OWN METHODS
     *************************************/
    /**
     * Returns the stores associated with this retail.
     * 
     * @param needsUpdate
     *            If the store list is not null but we want to update it with
     *            the database values, this should be true
     * @return The list of stores from this retail
     */
    public List<UBStore> getStores(boolean needsUpdate) {
        // The cached copy is rebuilt only when it is missing or needsUpdate is set; otherwise
        // later database changes are not seen. Refresh reloads the foreign collections, and a null
        // collection gives an empty list.
        if (retailStores == null || needsUpdate) {
            getDatabaseManager().refresh(this);
            retailStores = stores == null ? new ArrayList<UBStore>() : new ArrayList<UBStore>(stores);
        }

        return retailStores;
    }

    /**
     * This method saves the given retail map object to the retail.
     * 
     * @param retailMap
     *            The retail map to be saved
     */
    public void addMap(UBRetailMap retailMap) {
        // Adding to the ORMLite foreign collection also inserts the map row. The cached retailMaps
        // list is not updated until getMaps(true).
        maps.add(retailMap);
    }

    /**
     * This method checks if the retail has any retailmaps associated.
     * 
     * @return true if it has at least one map associated, false otherwise
     */
    public boolean hasMaps() {
        boolean result = false;

        // maps is null on a retail built from JSON that was never loaded from the database.
        if (maps != null && !maps.isEmpty())
            result = true;

        return result;
    }

    /**
     * The maps of the retail.
     * 
     * @return A list of retail maps.
     */
    public List<UBRetailMap> getMaps() {
        // Unlike getMaps(true), this copies the collection without refreshing the retail first.
        if (retailMaps == null) {
            retailMaps = new ArrayList<UBRetailMap>(maps);
        }

        return retailMaps;
    }

    /**
     * Get the maps of the retail. If retail map list is not null, but needs to
     * be updated with database values, then that will be performed.
     * 
     * @param needsUpdate
     *            If the maps should update even if it is not null
     * @return The maps for the retail
     */
    public List<UBRetailMap> getMaps(boolean needsUpdate) {
        // Refreshes the retail and replaces the cache with a new copy of the collection.
        if (retailMaps == null || needsUpdate) {
            getDatabaseManager().refresh(this);
            retailMaps = new ArrayList<UBRetailMap>(maps);
        }

        return retailMaps;
    }

    /**
     * This method returns the size of the maps field.
     * 
     * @return The size of the maps field
     */
    public int getMapsListSize() {
        // Reads the foreign collection rather than the cached list, so it follows the database.
        return maps.size();
    }

    /*************************************
     * STATIC METHODS
     *************************************/
    /**
     * Returns the database manager for this class.
     * 
     * @return The database manager for this class.
     */
    public static RetailDBManager getDatabaseManager() {
        // The manager is looked up once and kept in a static field. The cast relies on
        // DatabaseManager registering a RetailDBManager for UBRetail.
        if (databaseManager == null) {
            databaseManager = (RetailDBManager) DatabaseManager.getInstance().getManager(UBRetail.class);
        }

        return databaseManager;
    }

    /**
     * This method parses a list of retails from the received json. The JSON
     * must contain a json array named "retails".
     * 
     * @param jsonObject
     *            The json to parse the retails from
     * @return The list of retails retrieved, matching the json objects
     * @throws InvalidMappingException
     *             Exception thrown if the JSON can't be mapped correctly
     */
    public static List<UBRetail> parseRetailListFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        List<UBRetail> result = null;
        JSONArray retailsJSONArray;

        // A missing "retails" array leaves result null and leads to InvalidMappingException. A bad
        // element after that also leads to InvalidMappingException. An element the constructor rejects
        // throws straight out. An empty array gives an empty list.
        try {
            retailsJSONArray = jsonObject.getJSONArray("retails");
            result = new ArrayList<UBRetail>(retailsJSONArray.length());

            for (int i = 0; i < retailsJSONArray.length(); i++) {
                result.add(new UBRetail(retailsJSONArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        if (result == null)
            throw new InvalidMappingException("Retail json mapping has failed");

        return result;

    }

    public ForeignCollection<UBStore> getStores() {
        return stores;
    }

    public void setStores(ForeignCollection<UBStore> stores) {
        this.stores = stores;
    }

}
