package in.ubee.models.persistence.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * This class is responsible to manage database
 */
public class OrmliteHelper extends OrmLiteSqliteOpenHelper {

	//--------------------------------------------------------------------------------
	// GLOBAL
	//--------------------------------------------------------------------------------
	/**
	 * The tables already declared for this database
	 */
	private final List<Class<?>> tables;
	
	/**
	 * This constructor creates a new {@link OrmLiteSqliteOpenHelper} responsible to saves the data of this database
	 * @param context The current running context
	 * @param databaseName The database name in the application
	 * @param databaseVersion A custom database version
	 * @param tables The table classes of this database
	 */
	public OrmliteHelper(Context context, String databaseName, int databaseVersion, List<Class<?>> tables) {
		// A null cursor factory selects the default one; a change in databaseVersion triggers
		// onUpgrade.
		super(context, databaseName, null, databaseVersion);
		// Kept by reference, so any change to the caller's list is seen by onCreate and the reset
		// methods.
		this.tables = tables;
	}
	
	//--------------------------------------------------------------------------------
	// OVERRIDES 
	//--------------------------------------------------------------------------------
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Tables are created in list order; a failure throws RuntimeException, and tables created
		// before it remain.
		for (Class<?> tableClass : this.tables) {
			try {
				TableUtils.createTable(connectionSource, tableClass);
			} catch (SQLException e) {
				Log.e(OrmliteHelper.class.getName(), "Can't create database", e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A version change drops every table and recreates it, so all stored rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		for (Class<?> tableClass : this.tables) {
			try {
				// Passing true makes ORMLite ignore drop errors, so a missing table does not stop
				// the upgrade.
				TableUtils.dropTable(connectionSource, tableClass, true);//droping one
				Log.d(OrmliteHelper.class.getName() , "Dropping table for "  + tableClass.getSimpleName());
			} catch (SQLException e) {
				Log.e(OrmliteHelper.class.getName(), "Can't drop database", e);
				throw new RuntimeException(e);
			}
		}
		
		//create all
		this.onCreate(database, connectionSource);
	}
	
	//--------------------------------------------------------------------------------
	// HELPERS 
	//--------------------------------------------------------------------------------
	/**
	 * This method is used to drop and recreate one table in the database
	 * @param tableClass The table class that need to be recreated 
	 */
	public void resetTable(Class<?> tableClass) {
		// Errors are printed and rethrown; if the create fails, the table stays dropped.
		try {
			TableUtils.dropTable(this.getConnectionSource(), tableClass, true);
			TableUtils.createTable(this.getConnectionSource(), tableClass);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * This method is used to drop and recreate all tables in the database
	 */
	protected void resetAll() {
		for (Class<?> tableClass : this.tables) {
			this.resetTable(tableClass);
		}
	}
	
	/**
	 * This method drops all the tables in the datatabase
	 */
	protected void dropAll() {
		// Unlike resetAll, nothing is recreated afterwards.
		for (Class<?> tableClass : this.tables) {
			try {
				TableUtils.dropTable(this.getConnectionSource(), tableClass, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
	}
	
}
