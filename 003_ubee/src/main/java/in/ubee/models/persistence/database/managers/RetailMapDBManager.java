package in.ubee.models.persistence.database.managers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import in.ubee.models.persistence.models.UBRetail;
import in.ubee.models.persistence.models.UBRetailMap;

import java.sql.SQLException;
import java.util.List;

/**
 * Class that handles all the queries made to database.
 */
public class RetailMapDBManager extends DefaultDBManager<UBRetailMap> {
    // TAG
    public static final String TAG = RetailMapDBManager.class.getSimpleName();

    public RetailMapDBManager(Class<UBRetailMap> dbClass) {
        super(dbClass);
    }

    /*************************************
     * OVERRIDE METHODS
     *************************************/
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete(UBRetailMap map) {
        boolean result = true;

        try {
            // The row is deleted directly; there is no hook before removal here.
            requireDao().delete(map);
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteAll(List<UBRetailMap> list) {
        boolean result = true;

        // Maps are deleted one at a time. The result stays false after the first failure while the
        // rest are still tried.
        for (UBRetailMap map : list) {
            if (!delete(map) || !result) {
                result = false;
            }
        }

        return result;
    }

    /*************************************
     * OWN METHODS
     *************************************/
    /**
     * This method deletes all the retail maps that are related to the given
     * retail.
     * 
     * @param retail
     *            The retail that is related to those retail maps
     * @return True if the deletion was successful, false otherwise
     */
    public boolean deleteAllWithRetail(UBRetail retail) {
        boolean result = true;

        try {
            Dao<UBRetailMap, String> dao = requireDao();

            QueryBuilder<UBRetailMap, String> mapQueryBuilder = dao.queryBuilder();
            Where<UBRetailMap, String> mapWhere = mapQueryBuilder.where();
            // Matches the retail_id foreign column against the given retail's id.
            mapWhere.eq("retail_id", retail.getId());
            PreparedQuery<UBRetailMap> mapPreparedQuery = mapQueryBuilder.prepare();
            List<UBRetailMap> retailMaps = dao.query(mapPreparedQuery);

            // The outcome of deleteAll is used, so false comes back when building or running the
            // lookup query throws, or when any map could not be deleted.
            result = deleteAll(retailMaps);
        } catch (SQLException e) {
            e.printStackTrace();

            result = false;
        }

        return result;
    }

    /**
     * This method overrides the maps for a retail with the specified ones. The
     * replacement procedure deletes the old maps not contained in the new ones.
     * 
     * @param retail
     *            The retail to override the maps for
     * @param maps
     *            The maps to override with
     */
    public void override(UBRetail retail, List<UBRetailMap> maps) {
        // The retail is refreshed from the database first, so the list of old maps is current.
        List<UBRetailMap> oldMaps = retail.getMaps(true);

        for (UBRetailMap map : maps) {
            oldMaps.remove(map);
            // Each new map is linked to the retail before it is saved, so its retail_id column is
            // written.
            map.setRetail(retail);
        }

        // Old maps are removed before the new ones are saved, and the retail itself is saved last.
        UBRetailMap.getDatabaseManager().deleteAll(oldMaps);
        UBRetailMap.getDatabaseManager().saveAll(maps);
        UBRetail.getDatabaseManager().save(retail);
    }
}
