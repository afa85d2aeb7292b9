package in.ubee.models.persistence.database;

import android.content.Context;
import android.util.Log;

import in.ubee.models.persistence.database.managers.DefaultDBManager;
import in.ubee.models.persistence.database.managers.RetailDBManager;
import in.ubee.models.persistence.database.managers.RetailMapDBManager;
import in.ubee.models.persistence.database.managers.StoreDBManager;
import in.ubee.models.persistence.models.UBRetail;
import in.ubee.models.persistence.models.UBRetailMap;
import in.ubee.models.persistence.models.UBStore;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is responsible for manage database access and create default managers for each table
 */
public final class DatabaseManager {
	
	//--------------------------------------------------------------------------------
	// GLOBAL
	//--------------------------------------------------------------------------------
	/**
	 * The name of the database
	 */
	private final String databaseName = "ubeedatabase.sqlite";
	
	/**
	 * The internal version of the database
	 */
	private final int databaseVersion = 1;
	
	/**
	 * The helper that manage all database
	 */
	private final OrmliteHelper helper;
	
	/**
	 * The map for declared managers
	 */
	private final HashMap<Class<?>, DefaultDBManager<?>> managers;

	/**
	 * The database table that will be used in the database construction
	 */
	private final List<Class<?>> databaseTables;
	
	/**
	 * The class reference for default managers
	 */
	private HashMap<Class<?>, Class<? extends DefaultDBManager<?>>> defaultManagers;
	
	/**
	 * The current instance running
	 */
	private static DatabaseManager instance;
	
	
	//--------------------------------------------------------------------------------
	// CONTRUCTOR
	//--------------------------------------------------------------------------------
	
	/**
	 * Private constructor. Can be created only when in the init method
	 * 
	 * @param context The current context
	 * @param serviceClasses The table classes that get a default manager
	 * @param managers The declared managers
	 */
	private DatabaseManager(Context context, Class<?>[] serviceClasses, DefaultDBManager<?>... managers) {
		this.managers = new HashMap<Class<?>, DefaultDBManager<?>>();
		this.databaseTables = new ArrayList<Class<?>>();
		
		// Each construction replaces the static instance, so getInstance returns the most recently
		// initialized manager. The instance is set before the helper exists.
		instance = this;
		// Explicit managers load first, and loadDefaultManagers then skips classes already mapped,
		// so an explicit manager is never replaced by a default one.
		this.loadNewManagers(managers);
		this.loadDefaultManagers(serviceClasses);
		
		// Built last so the helper receives the complete table list. The list is passed by
		// reference, not copied.
		this.helper = new OrmliteHelper(context, databaseName, databaseVersion, this.databaseTables);
	}
	
	/**
	 * This is the object initializer of the {@link DatabaseManager}
	 * 
	 * @param context The context that will be the overall application
	 * @param declaredManagers The table classes that get a default manager
	 * @return The instance of the {@link DatabaseManager}
	 */
	public static DatabaseManager init(Context context, Class<?>[] declaredManagers) {
		// No managers are passed, so the varargs array is empty and only default managers are
		// created.
		return(new DatabaseManager(context, declaredManagers));
	}
	

	/**
	 * This method instantiate a new {@link DatabaseManager} with the given managers
	 * 
	 * @param context The current context
	 * @param services The table classes that get a default manager
	 * @param defaultManagers The declared managers
	 * @return The new {@link DatabaseManager}
	 */
	public static DatabaseManager init(Context context, Class<?>[] services, DefaultDBManager<?>... defaultManagers) {
		return(new DatabaseManager(context, services, defaultManagers));
	}
	
	
	//--------------------------------------------------------------------------------
	// GETTERS & SETTERS
	//--------------------------------------------------------------------------------
	/**
	 * The current running {@link DatabaseManager} instance
	 * @return The current running {@link DatabaseManager} 
	 */
	public static DatabaseManager getInstance() {
		return DatabaseManager.instance;
	}
	
	/**
	 * Returns the {@link OrmliteHelper} that controls access to database
	 * @return The {@link OrmliteHelper} of this database
	 */
	public OrmliteHelper getHelper() {
		return this.helper;
	}
	
	/**
	 * This method resets all tables in the database
	 */
	public void resetAllTables() {
		// Drops and recreates every registered table, deleting all rows.
		this.helper.resetAll();
	}
	
	/**
	 * This specify an entity class and returns a valid manager that can manage the object life cycle
	 * 
	 * @param tableClass The class of table that you want to deal with
	 * @return A {@link DefaultDBManager} that lives with this class
	 */
	public DefaultDBManager<?> getManager(Class<?> tableClass) {
		// Returns null for a class that was never registered or has no default manager.
		return this.managers.get(tableClass);
	}
	
	
	//--------------------------------------------------------------------------------
	// PRIVATE
	//--------------------------------------------------------------------------------
	/**
	 * This method assgins a default DB manager to each of database entities
	 * @param serviceClasses The table classes that get a default manager
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadDefaultManagers(Class<?>[] serviceClasses) {
		this.defaultManagers = new HashMap<Class<?>, Class<? extends DefaultDBManager<?>>>();
		// Only these three entity classes have default managers; any other class in serviceClasses
		// gets no manager and no table.
		this.defaultManagers.put(UBRetail.class, RetailDBManager.class);
		this.defaultManagers.put(UBRetailMap.class, RetailMapDBManager.class);
		this.defaultManagers.put(UBStore.class, StoreDBManager.class);
		
		DefaultDBManager defaultManager = null;
		Constructor constructor = null;
		Class defaultManagerClass = null;
		
		for (Class c: serviceClasses) {
			try {
				if (!this.managers.containsKey(c)) {
					defaultManagerClass = defaultManagers.get(c);	
					if (defaultManagerClass != null) {
						// Each default manager class needs a public constructor that takes the
						// table Class.
						constructor = defaultManagerClass.getConstructor(Class.class);
						defaultManager = (DefaultDBManager<?>) constructor.newInstance(c);
						this.managers.put(c, defaultManager);
						this.databaseTables.add(c);
					} 
				}
	
			} catch (Exception e) {
				Log.e(DatabaseManager.class.getSimpleName(), "Invalid class (" + c.getSimpleName() + ") at default manager creation ");
				e.printStackTrace();
				// A failure ends the loop, so classes after the failing one get no manager and no
				// table.
				return;
			}
		}
	}		
	
	private void loadNewManagers(DefaultDBManager<?>[] newServices) {
		for (int i = 0; i < newServices.length; i++) {
			// A later manager for the same table class replaces the earlier one in the map, but
			// the class is added to databaseTables again.
			this.managers.put(newServices[i].getTableClass(), newServices[i]);
			this.databaseTables.add(newServices[i].getTableClass());
		}
	}
	
}
