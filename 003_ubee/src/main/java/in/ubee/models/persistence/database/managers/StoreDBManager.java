/*
 * Runs queries and deletes on the stores table for UBStore rows, on top of the DAO caching in
 * DefaultDBManager. Every method here filters on the retail_id column, and the name search adds a
 * substring LIKE match. Unlike the base class methods, these let SQLException reach the caller,
 * including the one requireDao throws when no DAO can be obtained.
 */
package in.ubee.models.persistence.database.managers;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import in.ubee.models.persistence.models.UBStore;
import in.ubee.models.persistence.storage.Util;

import java.sql.SQLException;
import java.util.List;

/**
 * DatabaseManager for the stores.
 */
public class StoreDBManager extends DefaultDBManager<UBStore> {
    // TAG
    private static final String TAG = StoreDBManager.class.getSimpleName();

    /**
     * The class given here is the table the base class looks up its DAO for on first use.
     */
    public StoreDBManager(Class<UBStore> klass) {
        super(klass);
    }

    /*************************************
     * OWN METHODS
     *************************************/
    /**
     * This method searches stores by name and the retail ID.
     * 
     * @param name
     *            The name to filter stores
     * @param retailId
     *            The ID of the retail the stores belong to
     * @throws SQLException
     */
    public List<UBStore> findByNameAndRetailId(String name, String retailId)
            throws SQLException {
        QueryBuilder<UBStore, String> queryBuilder;
        Where<UBStore, String> where;
        PreparedQuery<UBStore> preparedQuery;
        List<UBStore> result;

        queryBuilder = requireDao().queryBuilder();
        where = queryBuilder.where();

        where.eq(UBStore.RETAIL_ID_COLUMN, retailId);
        where.and();
        where.like("name", "%" + Util.escapeSqlString(name) + "%");

        // The where clause now holds retail_id equality AND name LIKE "%name%", so name "ab"
        // matches every store of that retail whose name contains "ab".
        preparedQuery = queryBuilder.prepare();
        result = requireDao().query(preparedQuery);

        return result;
    }

    /**
     * Same query as above without the name filter, returning all stores linked to retailId.
     */
    public List<UBStore> findByRetailId(String retailId) throws SQLException {
        QueryBuilder<UBStore, String> queryBuilder;
        Where<UBStore, String> where;
        PreparedQuery<UBStore> preparedQuery;
        List<UBStore> result;

        queryBuilder = requireDao().queryBuilder();
        where = queryBuilder.where();

        where.eq(UBStore.RETAIL_ID_COLUMN, retailId);

        preparedQuery = queryBuilder.prepare();
        result = requireDao().query(preparedQuery);

        return result;
    }

    public int deleteByRetailId(String retailId) throws SQLException {
        DeleteBuilder<UBStore, String> storeDeleteBuilder;
        Where<UBStore, String> storeWhere;

        storeDeleteBuilder = requireDao().deleteBuilder();
        storeWhere = storeDeleteBuilder.where();

        storeWhere.eq(UBStore.RETAIL_ID_COLUMN, retailId);

        // Removes matching rows in one DELETE without loading them, and returns the row count, 0
        // when no store has that retail_id.
        return storeDeleteBuilder.delete();
    }
}
