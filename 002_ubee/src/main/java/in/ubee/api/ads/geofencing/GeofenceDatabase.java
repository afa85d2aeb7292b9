/*
 * Stores geofences in one SQLite table and reads them back as SimpleGeofence objects. Each data
 * method gets a handle through getDatabase, runs one insert, delete or query, closes its cursor
 * and then calls closeDatabase. Any Throwable goes to handleException instead of reaching the
 * caller, and the reading methods then return null. Rows are written by toContentValues and
 * rebuilt by cursorToGeofences or cursorToGeofence, which look columns up by name, so all three
 * must agree on the F_ constants. The type column separates the type 1 rows, read by
 * getMicroGeofences, from the type 2 row, read by getMacroGeofence.
 */
package in.ubee.api.ads.geofencing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import in.ubee.private_.Checks;
import in.ubee.private_.SafeSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

class GeofenceDatabase extends SafeSQLiteOpenHelper {

  private static final String DATABASE_NAME = "inlocomedia_bxxuif";
  /**
   * Raising this version makes onUpgrade drop and recreate the table, which discards every stored
   * geofence.
   */
  private static final int DATABASE_VERSION = 1;

  private static final String GEOFENCES_TABLE_NAME = "geofences";

  /**
   * Fields of a 'geofences' row
   */
  private static final String F_ID = "_id";
  private static final String F_GEOFENCE_ID = "geofence_id";
  private static final String F_CATEGORY = "category";
  private static final String F_TYPE = "type";
  private static final String F_LATITUDE = "latitude";
  private static final String F_LONGITUDE = "longitude";
  private static final String F_RADIUS = "radius";
  /**
   * Holds an absolute time in milliseconds since the epoch, not a TTL, because SimpleGeofence
   * converts the server TTL before the value is stored.
   */
  private static final String F_EXPIRATION = "expiration_date";
  private static final String F_IN_POLL_RATE = "in_poll_rate";
  private static final String F_OUT_POLL_RATE = "out_poll_rate";
  /**
   * Holds the bitmask that SimpleGeofence.toGeofence passes to
   * Geofence.Builder.setTransitionTypes.
   */
  private static final String F_TRANSITION_TYPES = "transition_types";

  GeofenceDatabase(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION, defaultHandler);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    try {
      // geofence_id has no unique constraint, so inserting the same id twice gives two rows, and
      // getGeofenceById then returns whichever of them the query yields first.
      db.execSQL("CREATE TABLE " + GEOFENCES_TABLE_NAME +
          "(" +
          F_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
          F_CATEGORY + " TEXT, " +
          F_TYPE + " INTEGER, " +
          F_GEOFENCE_ID + " TEXT, " +
          F_LATITUDE + " REAL, " +
          F_LONGITUDE + " REAL, " +
          F_RADIUS + " REAL, " +
          F_EXPIRATION + " INTEGER, " +
          F_IN_POLL_RATE + " INTEGER, " +
          F_OUT_POLL_RATE + " INTEGER, " +
          F_TRANSITION_TYPES + " INTEGER);");

    } catch (Throwable e) {
      this.handleException(e);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      // The table is dropped before onCreate runs, so the recreated table starts empty and has the
      // current schema.
      db.execSQL("DROP TABLE IF EXISTS " + GEOFENCES_TABLE_NAME);
      onCreate(db);
    } catch (Throwable e) {
      this.handleException(e);
    }
  }

  void insertGeofences(List<SimpleGeofence> geofences) {
    try {
      // An empty list returns before the database is opened. A null list throws here, and the
      // exception goes to handleException.
      if (geofences.size() <= 0) return; // no work to be done
      SQLiteDatabase db = getDatabase();
      // All rows go in one transaction. If any insert throws, setTransactionSuccessful is skipped
      // and endTransaction rolls back the whole batch.
      db.beginTransaction();
      try {
        for (final SimpleGeofence geofence : geofences) {
          db.insert(GEOFENCES_TABLE_NAME, null, toContentValues(geofence));
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
        // Because this runs in finally, the handle is closed even when the batch is rolled back.
        closeDatabase();
      }

    } catch (Throwable e) {
      this.handleException(e);
    }

  }

  void clearGeofences() {
    try {
      SQLiteDatabase db = getDatabase();
      // A null where clause deletes every row. AUTOINCREMENT keeps its counter, so later _id
      // values keep growing after a clear.
      db.delete(GEOFENCES_TABLE_NAME, null, null);
      closeDatabase();

    } catch (Throwable e) {
      this.handleException(e);
    }

  }

  @Nullable
  ArrayList<SimpleGeofence> getAllGeofences() {
    try {
      SQLiteDatabase db = getDatabase();
      final Cursor cursor = db.query(GEOFENCES_TABLE_NAME, null, null, null, null, null, null);
      // An empty table yields an empty list, not null. Null is returned only after an exception
      // has been handled.
      final ArrayList<SimpleGeofence> geofences = cursorToGeofences(cursor);
      cursor.close();
      closeDatabase();
      return geofences;

    } catch (Throwable e) {
      this.handleException(e);
      return null;
    }

  }

  @Nullable
  List<SimpleGeofence> getMicroGeofences() {
    try {
      SQLiteDatabase db = getDatabase();
      Cursor cursor = db.query(GEOFENCES_TABLE_NAME, null, F_TYPE + "=?", new String[]{String.valueOf(1)},
          null, null, null);
      // Unlike getAllGeofences, this returns null rather than an empty list when no type 1 row
      // exists.
      List<SimpleGeofence> geofences = null;
      if (cursor.moveToFirst()) {
        // cursorToGeofences calls moveToFirst again, so the first row, already positioned here, is
        // still included.
        geofences = cursorToGeofences(cursor);
      }
      cursor.close();
      closeDatabase();
      return geofences;

    } catch (Throwable e) {
      this.handleException(e);
      return null;
    }

  }

  @Nullable
  SimpleGeofence getMacroGeofence() {
    try {
      SQLiteDatabase db = getDatabase();
      // The limit of "1" makes the query return at most one row, even if several type 2 rows were
      // inserted.
      Cursor cursor = db.query(GEOFENCES_TABLE_NAME, null, F_TYPE + "=?", new String[]{String.valueOf(2)},
          null, null, null, "1");
      SimpleGeofence geofence = null;
      if (cursor.moveToFirst()) {
        geofence = cursorToGeofence(cursor);
      }
      cursor.close();
      closeDatabase();
      return geofence;

    } catch (Throwable e) {
      this.handleException(e);
      return null;
    }

  }

  @Nullable
  SimpleGeofence getGeofenceById(String geofenceId) {
    try {
      SQLiteDatabase db = getDatabase();
      // geofenceId is bound as a selection argument rather than joined into the SQL text.
      Cursor cursor = db.query(GEOFENCES_TABLE_NAME, null, F_GEOFENCE_ID + "=?", new String[]{geofenceId}, null,
          null, null);
      SimpleGeofence geofence = null;
      if (cursor.moveToFirst()) {
        geofence = cursorToGeofence(cursor);
      }
      cursor.close();
      closeDatabase();
      return geofence;

    } catch (Throwable e) {
      this.handleException(e);
      return null;
    }

  }

  /**
   * Every data method gets its handle here. If Checks.checkNotNull throws, the exception lands in
   * that method's catch block and goes to handleException.
   */
  private SQLiteDatabase getDatabase() {
    SQLiteDatabase db = openDatabase();
    Checks.checkNotNull(db, "Geofence Database");
    return db;
  }

  private static ArrayList<SimpleGeofence> cursorToGeofences(Cursor cursor) {
    ArrayList<SimpleGeofence> geofences = new ArrayList<>();
    if (cursor.moveToFirst()) {
      // Column indexes are looked up once before the loop rather than once per row. The do-while
      // starts only after moveToFirst succeeds, so every row is read, including the first.
      int typeIndex = cursor.getColumnIndex(F_TYPE);
      int categoryIndex = cursor.getColumnIndex(F_CATEGORY);
      int geofenceIdIndex = cursor.getColumnIndex(F_GEOFENCE_ID);
      int latitudeIndex = cursor.getColumnIndex(F_LATITUDE);
      int longitudeIndex = cursor.getColumnIndex(F_LONGITUDE);
      int radiusIndex = cursor.getColumnIndex(F_RADIUS);
      int expirationIndex = cursor.getColumnIndex(F_EXPIRATION);
      int inPollRateIndex = cursor.getColumnIndex(F_IN_POLL_RATE);
      int outPollRateIndex = cursor.getColumnIndex(F_OUT_POLL_RATE);
      int transitionsIndex = cursor.getColumnIndex(F_TRANSITION_TYPES);
      do {
        geofences.add(new SimpleGeofence(
            cursor.getInt(typeIndex),
            cursor.getString(categoryIndex),
            cursor.getString(geofenceIdIndex),
            cursor.getDouble(latitudeIndex),
            cursor.getDouble(longitudeIndex),
            cursor.getDouble(radiusIndex),
            cursor.getLong(expirationIndex),
            cursor.getLong(inPollRateIndex),
            cursor.getLong(outPollRateIndex),
            cursor.getInt(transitionsIndex)
        ));
      } while (cursor.moveToNext());
    }
    return geofences;
  }

  /**
   * Keys must match the F_ names that the cursor methods read back. _id is left out so SQLite
   * assigns it.
   */
  private static ContentValues toContentValues(SimpleGeofence geofence) {
    ContentValues values = new ContentValues();
    values.put(F_TYPE, geofence.type);
    values.put(F_CATEGORY, geofence.category);
    values.put(F_GEOFENCE_ID, geofence.geofenceId);
    values.put(F_LATITUDE, geofence.latitude);
    values.put(F_LONGITUDE, geofence.longitude);
    values.put(F_RADIUS, geofence.radius);
    values.put(F_EXPIRATION, geofence.expirationDate);
    values.put(F_IN_POLL_RATE, geofence.inPollRate);
    values.put(F_OUT_POLL_RATE, geofence.outPollRate);
    values.put(F_TRANSITION_TYPES, geofence.transitionTypes);
    return values;
  }

  /**
   * Reads only the row the cursor currently points at, so callers must move the cursor onto a row
   * first.
   */
  private static SimpleGeofence cursorToGeofence(Cursor cursor) {
    return new SimpleGeofence(
        cursor.getInt(cursor.getColumnIndex(F_TYPE)),
        cursor.getString(cursor.getColumnIndex(F_CATEGORY)),
        cursor.getString(cursor.getColumnIndex(F_GEOFENCE_ID)),
        cursor.getDouble(cursor.getColumnIndex(F_LATITUDE)),
        cursor.getDouble(cursor.getColumnIndex(F_LONGITUDE)),
        cursor.getDouble(cursor.getColumnIndex(F_RADIUS)),
        cursor.getLong(cursor.getColumnIndex(F_EXPIRATION)),
        cursor.getLong(cursor.getColumnIndex(F_IN_POLL_RATE)),
        cursor.getLong(cursor.getColumnIndex(F_OUT_POLL_RATE)),
        cursor.getInt(cursor.getColumnIndex(F_TRANSITION_TYPES))
    );
  }


}
