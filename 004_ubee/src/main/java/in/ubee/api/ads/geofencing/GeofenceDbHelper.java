/*
 * Stores geofences in a local SQLite database with two tables: one row per geofence, and one row
 * per monitored retail id linked to it by the geofence_id text. insertGeofences writes a whole
 * batch in one transaction and clearGeofences empties both tables. The read methods rebuild
 * SimpleGeofence objects and run a second query per row to attach each geofence's retail ids. Each
 * public method goes through the checked openDatabase, calls closeDatabase after its work, and
 * passes any Throwable to handleError instead of throwing, so a failed read returns null.
 */
package in.ubee.api.ads.geofencing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import in.ubee.private_.DatabaseHelper;
import in.ubee.private_.Preconditions;

import java.util.ArrayList;
import java.util.List;

class GeofenceDbHelper extends DatabaseHelper {

   GeofenceDbHelper(Context context, Thread.UncaughtExceptionHandler crashHandler) {
    // Schema version 2: opening a database file made with a lower version runs onUpgrade below.
    super(context, "inlocomedia_bxxuif", null, 2, crashHandler);
  }

  @Override public void onCreate(SQLiteDatabase db) {
    try {
      // geofence_id has no UNIQUE constraint, so storing the same id twice gives two rows.
      // track_transition holds the boolean as 0 or 1.
      db.execSQL("CREATE TABLE geofences(" +
          "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
          "category TEXT, " +
          "type INTEGER, " +
          "geofence_id TEXT, " +
          "latitude REAL, " +
          "longitude REAL, " +
          "radius REAL, " +
          "expiration_date INTEGER, " +
          "in_poll_rate INTEGER, " +
          "out_poll_rate INTEGER, " +
          "transition_types INTEGER, " +
          "track_transition INTEGER);"
      );

      // Retail rows refer to a geofence only through matching geofence_id text, with no foreign
      // key, so deleting geofence rows leaves their retail rows in place unless this table is
      // cleared too.
      db.execSQL("CREATE TABLE monitored_retails(" +
          "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
          "geofence_id TEXT, " +
          "retail_id TEXT);"
      );
    } catch (Throwable throwable) {
      handleError(throwable);
    }
  }

  /**
   * Ignores both version numbers and discards all stored data: both tables are dropped and
   * recreated empty.
   */
  @Override public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
    try {
      db.execSQL("DROP TABLE IF EXISTS geofences");
      db.execSQL("DROP TABLE IF EXISTS monitored_retails");
      onCreate(db);
    } catch (Throwable throwable) {
      handleError(throwable);
    }
  }

  /**
   * Either the whole batch is stored or, if anything throws before setTransactionSuccessful, none
   * of it is. An empty list returns before the database is opened, and a null list throws inside
   * the try and goes to handleError.
   */
  void insertGeofences(List<SimpleGeofence> geofences){
    try {
      if (geofences.size() <= 0) return;

      final SQLiteDatabase db = openDatabase();
      db.beginTransaction();
      try {

      // Retail rows are keyed by the geofence's own id string, not by the generated _id, so the
      // geofence rows do not have to exist first for the links to work.
      for (SimpleGeofence geofence : geofences) {
        db.insert("geofences", null, toContentValues(geofence));
      }

      for (SimpleGeofence geofence : geofences) {
        for (String indoorId : geofence.monitoredRetailIds) {
          ContentValues values = new ContentValues();
          values.put("geofence_id", geofence.id);
          values.put("retail_id", indoorId);
          db.insert("monitored_retails", null, values);
        }
      }

      // endTransaction in the finally block commits only when this flag was set and rolls back
      // otherwise; closeDatabase runs in both cases.
      db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
        closeDatabase();
      }
    } catch (Throwable throwable) {
      handleError(throwable);
    }
  }

  /**
   * A null where clause deletes every row of each table.
   */
  void clearGeofences(){
    try {
    final SQLiteDatabase db = openDatabase();
      db.delete("geofences", null, null);
      db.delete("monitored_retails", null, null);
      closeDatabase();
    } catch (Throwable throwable) {
      handleError(throwable);
    }
  }

  /**
   * Returns only rows of type 1, the type GeofenceServerModel gives micro geofences, each with its
   * retail ids. Returns null when nothing matches or on error, and a non-empty list otherwise.
   */
  @Nullable
  List<SimpleGeofence> getAllGeofences(){
    try {
    final SQLiteDatabase db = openDatabase();
      final Cursor cursor = db.query("geofences", null,
          "type=?", new String[]{String.valueOf(1)},
          null, null, null);

      ArrayList<SimpleGeofence> result = null;
      // moveToFirst is false for an empty result, which leaves result null.
      if (cursor.moveToFirst()) {
        result = readGeofences(db, cursor);
      }

      cursor.close();
      closeDatabase();
      return result;
    } catch (Throwable throwable) {
      handleError(throwable);
      return null;
    }
  }

  /**
   * Uses only the first matching row. With no orderBy, which duplicate comes first is up to
   * SQLite. Returns null when no row matches or on error.
   */
  @Nullable
  SimpleGeofence getGeofence(String geofenceId){
    try {
    final SQLiteDatabase db = openDatabase();
      final Cursor cursor = db.query("geofences", null,
          "geofence_id=?", new String[]{geofenceId},
          null, null, null);

      SimpleGeofence result = null;
      if (cursor.moveToFirst()) {
        result = readGeofence(db, cursor);
      }

      cursor.close();
      closeDatabase();
      return result;
    } catch (Throwable throwable) {
      handleError(throwable);
      return null;
    }
  }

  /**
   * Each method of this class reaches the database through this override, so the null check covers
   * all of them.
   */
  @Override protected SQLiteDatabase openDatabase() {
    final SQLiteDatabase db = super.openDatabase();
    Preconditions.checkNotNull(db, "Geofence Database");
    return db;
  }

  /**
   * Looks up the column indexes once and then builds one geofence per row, from the first row to
   * the last. Each row triggers its own readRetailIds query, so N geofences cost N+1 queries.
   * moveToFirst rewinds the cursor, so the first row is included even if the caller already moved
   * it there.
   */
  private static ArrayList<SimpleGeofence> readGeofences(SQLiteDatabase db, Cursor cursor) {
    ArrayList<SimpleGeofence> geofences = new ArrayList<>();
    if (cursor.moveToFirst()) {
      final int typeColumn = cursor.getColumnIndex("type");
      final int categoryColumn = cursor.getColumnIndex("category");
      final int idColumn = cursor.getColumnIndex("geofence_id");
      final int latColumn = cursor.getColumnIndex("latitude");
      final int lngColumn = cursor.getColumnIndex("longitude");
      final int radiusColumn = cursor.getColumnIndex("radius");
      final int expirationColumn = cursor.getColumnIndex("expiration_date");
      final int inPollRateColumn = cursor.getColumnIndex("in_poll_rate");
      final int outPollRateColumn = cursor.getColumnIndex("out_poll_rate");
      final int transitionTypesColumn = cursor.getColumnIndex("transition_types");
      final int trackTransitionColumn = cursor.getColumnIndex("track_transition");

      do {
        // Arguments follow the package-private constructor order. The stored 0/1 track_transition
        // becomes a boolean by comparing it with 0.
        final SimpleGeofence geofence = new SimpleGeofence(
            cursor.getInt(typeColumn),
            cursor.getString(categoryColumn),
            cursor.getString(idColumn),
            cursor.getDouble(latColumn),
            cursor.getDouble(lngColumn),
            cursor.getDouble(radiusColumn),
            cursor.getLong(expirationColumn),
            cursor.getLong(inPollRateColumn),
            cursor.getLong(outPollRateColumn),
            cursor.getInt(transitionTypesColumn),
            cursor.getInt(trackTransitionColumn) != 0,
            readRetailIds(db, cursor.getString(idColumn)));
        geofences.add(geofence);
      } while (cursor.moveToNext());
    }

    return geofences;
  }

  /**
   * The cursor starts before the first row, so the while loop with moveToNext visits each match.
   * Rows whose _id or retail_id is NULL are skipped. For example, a null retail id written by
   * insertGeofences is never read back. Returns an empty list, not null, when nothing matches.
   */
  private static List<String> readRetailIds(SQLiteDatabase db, String geofenceId){
    final Cursor indoorCursor = db.query("monitored_retails", null,
        "geofence_id=?", new String[]{geofenceId},
        null, null, null);
    List<String> indoorIds = new ArrayList<>();
    final int idColumn = indoorCursor.getColumnIndex("_id");
    final int indoorIdColumn = indoorCursor.getColumnIndex("retail_id");
    while(indoorCursor.moveToNext()) {
      if (!indoorCursor.isNull(idColumn) && !indoorCursor.isNull(indoorIdColumn)) {
        indoorIds.add(indoorCursor.getString(indoorIdColumn));
      }
    }
    indoorCursor.close();
    return indoorIds;
  }

  /**
   * Column names must match those read in readGeofences and readGeofence. category may be null, as
   * it is for geofences parsed with a type other than 1.
   */
  private static ContentValues toContentValues(SimpleGeofence geofence) {
    final ContentValues values = new ContentValues();

    values.put("type", geofence.type);
    values.put("category", geofence.category);
    values.put("geofence_id", geofence.id);
    values.put("latitude", geofence.latitude);
    values.put("longitude", geofence.longitude);
    values.put("radius", geofence.radius);
    values.put("expiration_date", geofence.expirationDate);
    values.put("in_poll_rate", geofence.inPollRate);
    values.put("out_poll_rate", geofence.outPollRate);
    values.put("transition_types", geofence.transitionTypes);
    values.put("track_transition", geofence.trackTransition ? 1 : 0);

    return values;
  }

  /**
   * Same mapping as readGeofences, applied to the cursor's current row only, and it looks up every
   * column index on each call.
   */
  private static SimpleGeofence readGeofence(SQLiteDatabase db,
                                             Cursor cursor) {
    return new SimpleGeofence(
        cursor.getInt(cursor.getColumnIndex("type")),
        cursor.getString(cursor.getColumnIndex("category")),
        cursor.getString(cursor.getColumnIndex("geofence_id")),
        cursor.getDouble(cursor.getColumnIndex("latitude")),
        cursor.getDouble(cursor.getColumnIndex("longitude")),
        cursor.getDouble(cursor.getColumnIndex("radius")),
        cursor.getLong(cursor.getColumnIndex("expiration_date")),
        cursor.getLong(cursor.getColumnIndex("in_poll_rate")),
        cursor.getLong(cursor.getColumnIndex("out_poll_rate")),
        cursor.getInt(cursor.getColumnIndex("transition_types")),
        cursor.getInt(cursor.getColumnIndex("track_transition")) != 0,
        readRetailIds(db, cursor.getString(cursor.getColumnIndex("geofence_id")))
    );
  }
}
