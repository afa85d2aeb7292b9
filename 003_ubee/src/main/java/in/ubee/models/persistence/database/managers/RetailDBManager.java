package in.ubee.models.persistence.database.managers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import in.ubee.models.persistence.models.UBRetail;
import in.ubee.models.persistence.storage.Util;

import java.sql.SQLException;
import java.util.List;

/**
 * DatabaseManager for the retails.
 */
public class RetailDBManager extends DefaultDBManager<UBRetail> {
    // TAG
    private static final String TAG = RetailDBManager.class.getSimpleName();

    public RetailDBManager(Class<UBRetail> klass) {
        super(klass);
    }

    /*************************************
     * OVERRIDE METHODS
     *************************************/
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete(UBRetail retail) {
        boolean result = true;

        try {
            Dao<UBRetail, String> retailDao = requireDao();

            // The hook runs before the row is removed, so an override can still read the retail
            // and its related rows.
            onRetailDelete(retail);
            retailDao.delete(retail);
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
    public boolean deleteAll(List<UBRetail> list) {
        boolean result = true;

        // Each retail goes through delete() so onRetailDelete fires for every item. After the
        // first failure the result stays false, but the remaining retails are still deleted.
        for (UBRetail retail : list) {
            if (!delete(retail) || !result) {
                result = false;
            }
        }

        return result;
    }

    /*************************************
     * OWN METHODS
     *************************************/
    /**
     * Listens for when a retail is being deleted.
     * 
     * @param retail
     *            The retail being deleted
     */
    public void onRetailDelete(UBRetail retail) {}

    /**
     * Overrides the current retails in the database, if any, with the new ones.
     * Old retails will be deleted.
     * 
     * @param retails
     *            The new retails
     */
    public void override(List<UBRetail> retails) {
        // Old retails equal to a new one are taken out of the delete set by equals(). The rest are
        // deleted before the new list is saved, and the matching ones are updated in place by
        // save().
        List<UBRetail> oldRetails = findAll();

        for (UBRetail newRetail : retails) {
            oldRetails.remove(newRetail);
        }

        deleteAll(oldRetails);
        saveAll(retails);
    }

    /**
     * This method searches retails by name.
     * 
     * @param name
     *            The name to filter retails
     * @return The list of retails with names similar to the given one
     * @throws SQLException
     */
    public List<UBRetail> findByName(String name) throws SQLException {
        QueryBuilder<UBRetail, String> queryBuilder;
        Where<UBRetail, String> where;
        PreparedQuery<UBRetail> preparedQuery;
        List<UBRetail> result;

        // The name is escaped before the wildcards are added, so it matches as literal text
        // anywhere in the name column.
        queryBuilder = requireDao().queryBuilder();
        where = queryBuilder.where();

        where.like("name", "%" + Util.escapeSqlString(name) + "%");

        preparedQuery = queryBuilder.prepare();
        result = requireDao().query(preparedQuery);

        return result;
    }
}
