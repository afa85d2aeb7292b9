package in.ubee.models.persistence.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import in.ubee.models.Store;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.persistence.database.DatabaseManager;
import in.ubee.models.persistence.database.managers.StoreDBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistable model for the store.
 */
@DatabaseTable(tableName = "stores")
public class UBStore extends Store {

    private static final long serialVersionUID = -3119365676873995799L;

    /** The static string for the retail_id field in the model */
    public static final String RETAIL_ID_COLUMN = "retail_id";

    /** The retail to which this store belongs */
    @DatabaseField(columnName = UBStore.RETAIL_ID_COLUMN, foreign = true, foreignColumnName = "retail_id", foreignAutoRefresh = true)
    private UBRetail retail;

    /** The database manager for the store objects */
    private static StoreDBManager databaseManager;

    /**
     * Default constructor needed by ormlite
     */
    public UBStore() {}

    /**
     * Store's no-argument constructor runs first, then parseFromJSON fills the fields. Its
     * InvalidMappingException reaches the caller.
     */
    public UBStore(JSONObject jsonObject) throws InvalidMappingException {
        parseFromJSON(jsonObject);
    }

    /**
     * Returns the retail associated to this store. If none is associated it
     * returns NULL.
     * 
     * @return The retail associated to this store.
     */
    public UBRetail getRetail() {
        // Because of foreignAutoRefresh, this retail is filled in when the store is read from the
        // database.
        return retail;
    }

    /**
     * Sets the new retail for the store.
     * 
     * @param retail
     *            The new retail to associate
     */
    public void setRetail(UBRetail retail) {
        this.retail = retail;
    }

    /*************************************
     * STATIC METHODS
     *************************************/
    /**
     * This static method creates a list of store objects from the given JSON.
     * 
     * @param jsonObject
     *            The JSON from which to get the stores' list
     * @return List containing the store objects
     * @throws InvalidMappingException
     *             Thrown exception if the store list can't be created from the
     *             JSON
     */
    public static List<UBStore> parseStoreListFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        List<UBStore> result = null;
        JSONArray jsonStores;
        int length;

        try {
            // result is created before the "areas" array is read. A JSON error therefore clears
            // it so that the null check below throws. A store the
            // constructor rejects throws straight out.
            result = new ArrayList<UBStore>();
            jsonStores = jsonObject.getJSONArray("areas");

            length = jsonStores.length();

            for (int i = 0; i < length; i++) {
                result.add(new UBStore(jsonStores.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        if (result == null)
            throw new InvalidMappingException("Store json mapping has failed");

        return result;
    }

    /**
     * Returns the database manager for this class.
     * 
     * @return The database manager for this class.
     */
    public static StoreDBManager getDatabaseManager() {
        // The manager is looked up once and kept in a static field. The cast relies on
        // DatabaseManager registering a StoreDBManager for UBStore.
        if (databaseManager == null) {
            databaseManager = (StoreDBManager) DatabaseManager.getInstance().getManager(UBStore.class);
        }

        return databaseManager;
    }
}
