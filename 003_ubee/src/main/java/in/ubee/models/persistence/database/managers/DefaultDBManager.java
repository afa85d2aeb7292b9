package in.ubee.models.persistence.database.managers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;

import in.ubee.models.persistence.database.DatabaseManager;
import in.ubee.models.persistence.database.OrmliteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Handles queries to the database and helps keeping the database clean of
 * duplicates.
 * 
 * @param <G>
 *            The model.
 */
public class DefaultDBManager<G> {
    /** Database Helper object. */
    private OrmliteHelper helper;
    /** Database Table */
    private Dao<G, String> dao;
    /** Database Table class */
    private Class<G> klass;

    /**
     * Only the class is stored; the helper and DAO are looked up on first use, so construction
     * does not touch the database.
     */
    public DefaultDBManager(Class<G> klass) {
        this.klass = klass;
    }

    /**
     * This method returns all the results contained in the table.
     * 
     * @return The list containing all the results.
     */
    public List<G> findAll() {
        List<G> result = null;

        // On SQLException the stack trace is printed and null is returned, not an empty list.
        try {
            result = requireDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This method tries to find an element within the database using an ID as
     * query argument.
     * 
     * If no element was found, NULL is returned.
     * 
     * @param id
     *            The ID as search argument
     * @return The object found. Returns NULL if no object was found.
     */
    public G findById(String id) {
        G result = null;

        // A missing row and a failed query both give null, so callers cannot tell them apart.
        try {
            result = requireDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This method tries to save a given object to the database. If the object
     * is already contained in the storage it is updated instead.
     * 
     * @param object
     *            The object to save
     * @return Returns true if the object was saved or updated.
     */
    public boolean save(G object) {
        boolean result = false;
        CreateOrUpdateStatus status = null;

        try {
            status = requireDao().createOrUpdate(object);

            // Counts as saved when a row was inserted or updated, or when exactly one line
            // changed.
            result = status.isCreated() || status.isUpdated() || status.getNumLinesChanged() == 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This method tries to save all the objects in the specified list.
     * 
     * @param list
     *            The list of objects to save
     * @return Always returns true, regardless of the result of each save.
     */
    public boolean saveAll(List<G> list) {
        // Each element is saved on its own; a failed save is only printed and the loop goes on.
        for (G object : list) {
            this.save(object);
        }

        return true;
    }

    /**
     * This method updates the given object with the values stored in database.
     * 
     * @param object
     *            The object to refresh with database values
     * @return Returns 1 if the refresh was performed. Returns 0 if nothing was
     *         done (if the object is not in database).
     */
    public int refresh(G object) {
        int result = 0;

        // Returns 0 both when no row matches and when the query throws.
        try {
            result = requireDao().refresh(object);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This method clears all the information contained in the table
     * 
     * @param klass
     *            The class to reset
     */
    public void resetTable(Class<?> klass) {
        // Resets the table of the given class, which need not be the one this manager serves.
        getHelper().resetTable(klass);
    }

    /**
     * This method deletes the given object from database.
     * 
     * @param object
     *            The object to delete
     * @return Returns true if the delete was performed, false if an exception
     *         happened or anything went wrong.
     */
    public boolean delete(G object) {
        boolean result = true;

        try {
            requireDao().delete(object);
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * This method deletes all the objects contained in the given list from
     * database.
     * 
     * @param list
     *            The list of objects to delete
     * @return Returns true if the delete was performed, false if an exception
     *         happened or anything went wrong.
     */
    public boolean deleteAll(List<G> list) {
        boolean result = true;

        // The whole list goes to the DAO in one call; an exception gives false for the batch, with
        // no result for each object.
        try {
            requireDao().delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**********************************
     * GETTERS AND SETTERS
     *********************************/
    /**
     * Returns the DAO.
     * 
     * @return the DAO.
     */
    protected Dao<G, String> getDao() {
        // The DAO is fetched once and cached. If the lookup throws, the field stays null and the
        // next call tries again.
        if (dao == null) {
            try {
                dao = getHelper().getDao(klass);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return dao;
    }

    protected Dao<G, String> requireDao() throws SQLException {
        Dao<G, String> current = getDao();
        if (current == null) {
            throw new SQLException("DAO unavailable");
        }
        return current;
    }

    /**
     * Returns the helper.
     * 
     * @return the helper.
     */
    protected OrmliteHelper getHelper() {
        // The shared helper from DatabaseManager is used unless one was set through setHelper
        // first.
        if (helper == null) {
            helper = DatabaseManager.getInstance().getHelper();
        }

        return helper;
    }

    /**
     * Sets the helper.
     * 
     * @param helper
     *            the helper to set.
     */
    protected void setHelper(OrmliteHelper helper) {
        this.helper = helper;
    }

    /**
     * This method clears all the information contained in the table.
     */
    public void resetTable() {
        getHelper().resetTable(klass);
    }

    public Class<?> getTableClass() {
        return klass;
    }

    /**
     * Changing the class clears the cached DAO, so the next use looks up the new table.
     */
    public void setTableClass(Class<G> tableClass) {
        this.klass = tableClass;
        this.dao = null;
    }
}
