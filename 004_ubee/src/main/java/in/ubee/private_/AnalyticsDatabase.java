/*
 * Persists ad analytics in two SQLite tables and turns them into upload-ready JSON. The analytics
 * table holds one row per analytics id. The event table is linked to it through analytics_id, and
 * saveEvent keeps a single row per id and key by querying, then updating or inserting. Each writer
 * and maintenance method is synchronized on the instance and wraps its work between openDatabase
 * and closeDatabase. loadAnalyticsJson reads analytics rows, merges each row's events into one
 * flat JSON object and returns the objects paired with row ids. Failures are passed to handleError
 * and come back as -1, false or null.
 */
package in.ubee.private_;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import in.ubee.api.Services;
import in.ubee.api.UbeeOptions;
import in.ubee.api.profile.DeviceProfile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import org.json.JSONObject;

class AnalyticsDatabase extends DatabaseHelper {

    private static final String TAG = LogTags.tagFor(AnalyticsDatabase.class);

    AnalyticsDatabase(Context context, Thread.UncaughtExceptionHandler exceptionHandler) {
        // Schema version 6 is passed to the helper. Any version change runs onUpgrade, which
        // discards all stored rows.
        super(context, "inlocomedia_oehkxth.db", null, 6, exceptionHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sb;
            sb = new StringBuilder();
            sb.append("CREATE TABLE analytics(");
            sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb.append("timestamp INTEGER, ");
            sb.append("ad_id TEXT, ");
            sb.append("ad_type TEXT, ");
            sb.append("request_agent TEXT, ");
            sb.append("connection_type INTEGER, ");
            sb.append("mobile_connection_type INTEGER, ");
            // dev stays null for rows created outside development. loadAnalyticsJson treats any
            // non-null value as true.
            sb.append("dev INTEGER); ");
            db.execSQL(sb.toString());

            sb = new StringBuilder();
            sb.append("CREATE TABLE event(");
            sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb.append("analytics_id TEXT NOT NULL, ");
            sb.append("key TEXT NOT NULL, ");
            sb.append("triggered INTEGER, ");
            // The column is declared TEXT, so SQLite stores the long durations as text.
            // appendEvents reads them back with getLong.
            sb.append("duration TEXT, ");
            sb.append("ad_error TEXT, ");
            sb.append("error_message TEXT); ");
            db.execSQL(sb.toString());
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // There is no migration: both tables are dropped and recreated, so pending analytics
            // are lost whenever the version changes.
            db.execSQL("DROP TABLE IF EXISTS analytics");
            db.execSQL("DROP TABLE IF EXISTS event");
            onCreate(db);
        } catch (Throwable e) {
            handleError(e);
        }
    }

    synchronized long createAnalytics(Context context) {
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        if (UbeeOptions.getInstance(context).isDevelopmentEnvironment()) {
            values.put("dev", 1);
        }
        // Passing -1 makes writeAnalytics insert a new row instead of updating one.
        return writeAnalytics(-1, values);
    }

    synchronized long saveAnalytics(long analyticsId, ContentValues values) {
        return writeAnalytics(analyticsId, values);
    }

    /**
     * An analyticsId of -1 inserts a row and returns the new id, or -1 if the insert fails. Any
     * other id updates that row and returns the same id, or -1 when no row matched. For example,
     * saveAnalytics(42, values) with no row 42 returns -1.
     */
    private synchronized long writeAnalytics(long analyticsId, ContentValues values) {
        try {
            SQLiteDatabase db = openDatabase();
            if (db == null) return -1;
            if (analyticsId == -1) {
                analyticsId = db.insert("analytics", null, values);
            } else {
                int result = db.update("analytics", values, "_id=?", new String[]{
                        String.valueOf(analyticsId)
                });
                if (result == 0) analyticsId = -1;
            }
            closeDatabase();
            return analyticsId;
        } catch (Throwable e) {
            handleError(e);
            return -1;
        }
    }

    synchronized boolean saveEvent(long analyticsId, String key, ContentValues values) {
        try {
            SQLiteDatabase db = openDatabase();
            if (db == null) return false;
            // This finds an existing event row for the same analytics id and key. Only the first
            // match is used.
            Cursor query = db.query("event", new String[]{
                    "_id"
            }, "analytics_id=? AND key=?", new String[]{
                    String.valueOf(analyticsId),
                    key
            }, null, null, null);
            boolean result;
            try {
                if (query.moveToNext()) {
                    long id = query.getLong(0);
                    // An existing row has only the supplied columns overwritten, so fields written
                    // by earlier calls, such as triggered or duration, remain.
                    int updateCount = db.update("event", values, "_id=?", new String[]{
                            String.valueOf(id)
                    });
                    result = updateCount > 0;
                } else {
                    // The caller's ContentValues object itself gains analytics_id and key before
                    // the insert.
                    values.put("analytics_id", analyticsId);
                    values.put("key", key);
                    long insertedId = db.insert("event", null, values);
                    result = insertedId > -1;
                }
            } finally {
                // The finally block closes the cursor and the database even when the update or
                // insert throws. The exception still reaches the outer catch.
                query.close();
                closeDatabase();
            }
            return result;
        } catch (Throwable e) {
            handleError(e);
            return false;
        }
    }

    synchronized void deleteAnalytics(List<Long> ids) {
        try {
            SQLiteDatabase db = openDatabase();
            if (db == null) return;

            // Ids are joined into a literal list; for example, [3, 9] gives "DELETE FROM analytics
            // WHERE _id IN (3, 9);" and the matching statement on event.analytics_id.
            final String join = TextUtils.join(", ", ids);
            final String deleteFromTable       = "DELETE FROM %s WHERE %s IN (%s);";
            final String deleteAnalyticsEvents = String.format(deleteFromTable, "analytics", "_id", join);
            final String deleteEventTable      = String.format(deleteFromTable, "event", "analytics_id", join);
            db.execSQL(deleteAnalyticsEvents);
            db.execSQL(deleteEventTable);
            closeDatabase();
        } catch (Throwable e) {
            handleError(e);
        }
    }

    synchronized void trimAnalytics() {
        try {
            SQLiteDatabase db = openDatabase();
            if (db == null) return;

            long count = DatabaseUtils.queryNumEntries(db, "analytics");
            // Only the 1000 rows with the newest timestamps are kept. For example, 1250 rows give
            // a discardCount of 250, so the oldest 250 analytics rows and their events are
            // removed.
            if (count > 1000L) {
                final long discardCount = count - 1000L;
                final String selectToDelete = "SELECT _id FROM analytics ORDER BY timestamp ASC LIMIT " + discardCount;
                final String deleteFromTable = "DELETE FROM %s WHERE %s IN (" + selectToDelete + ");";
                final String deleteAnalyticsEvents = String.format(deleteFromTable, "event", "analytics_id");
                final String deleteEventTable = String.format(deleteFromTable, "analytics", "_id");
                // Events are deleted first because both statements embed the same subquery over
                // analytics. Deleting analytics rows first would make that subquery select the
                // next-oldest rows, removing events of kept rows and leaving the discarded rows'
                // events behind.
                db.execSQL(deleteAnalyticsEvents);
                db.execSQL(deleteEventTable);
            }
            closeDatabase();
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static final DateFormat DATE_FORMAT;
    static {
         // The 'Z' is a literal and the zone is forced to UTC, so timestamp 0 formats as
         // 1970-01-01T00:00:00.000Z. This shared static is used only inside the synchronized
         // loadAnalyticsJson.
         DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
         DATE_FORMAT.setTimeZone(new SimpleTimeZone(0, "UTC"));
    }

    @Nullable
    synchronized DumpResult<String> loadAnalyticsJson(@NonNull Context context, int limit) {
        try {
            SQLiteDatabase db = openDatabase();
            if (db == null) return null;
            // A limit above zero becomes the SQL LIMIT, while zero or a negative value reads every
            // row. There is no ORDER BY, so SQLite decides which rows a limit picks.
            Cursor query = db.query("analytics", null, null, null, null, null, null, limit > 0 ? String.valueOf(limit) : null);
            DumpResult<String> result = new DumpResult<>();
            int i_id        = query.getColumnIndex("_id");
            int i_timestamp = query.getColumnIndex("timestamp");
            int i_ad_id     = query.getColumnIndex("ad_id");
            int i_ad_type   = query.getColumnIndex("ad_type");
            int i_agent     = query.getColumnIndex("request_agent");
            int i_con_type  = query.getColumnIndex("connection_type");
            int i_mob_con   = query.getColumnIndex("mobile_connection_type");
            int i_dev       = query.getColumnIndex("dev");
            // Device and app fields are read once and copied unchanged into every object.
            String packageName = context.getPackageName();
            String appId = Services.getPrimaryConfig(context).getAppId();
            String madId = DeviceProfile.getAdvertisingId(context);
            String model = DeviceProfile.DEVICE_MODEL;
            String manufacturer = DeviceProfile.DEVICE_MANUFACTURER;
            String os = "android";
            int osVersion = DeviceProfile.OS_VERSION;
            while (query.moveToNext()) {
                JSONObject object = new JSONObject();
                object.put("type", "sdk_analytics");
                object.put("@version", 6);
                long timestamp = query.getLong(i_timestamp);
                object.put("sdt", DATE_FORMAT.format(new Date(timestamp)));
                object.put("device_model", model);
                object.put("device_manufacturer", manufacturer);
                object.put("sdk_version_code", 11003);
                object.put("os", os);
                object.put("os_version", osVersion);
                object.put("app_package_name", packageName);
                object.put("app_id", appId);
                object.put("mad_id", madId);
                // Null columns are left out of the JSON, and several keys are renamed, such as
                // request_agent to req_agent and connection_type to con.
                if (!query.isNull(i_ad_id)) {
                    object.put("ad_id", query.getString(i_ad_id));
                }
                if (!query.isNull(i_ad_type)) {
                    object.put("ad_type", query.getString(i_ad_type));
                }
                if (!query.isNull(i_agent)) {
                    object.put("req_agent", query.getString(i_agent));
                }
                if (!query.isNull(i_con_type)) {
                    object.put("con", query.getInt(i_con_type));
                }
                if (!query.isNull(i_mob_con)) {
                    object.put("mob_con_type", query.getInt(i_mob_con));
                }
                if (!query.isNull(i_dev)) {
                    object.put("dev", true);
                }
                long id = query.getLong(i_id);
                // Events are queried on the same handle while the analytics cursor is still open.
                appendEvents(db, id, object);
                // Each JSON string is stored together with its analytics _id.
                result.add(id, object.toString());
            }
            query.close();
            closeDatabase();
            return result;
        } catch (Throwable e) {
            handleError(e);
            return null;
        }
    }

    /**
     * Flattens each event row into the object, with keys prefixed by the event key. A "json" row
     * with duration 120 and ad_error "X" adds json_duration 120 and json_ad_error "X", and a
     * "click" row with triggered 1 adds click_fired true. Rows with a null key are skipped, and
     * triggered 0 adds nothing.
     */
    private void appendEvents(SQLiteDatabase db, long id, JSONObject object) {
        try {
            Cursor query = db.query("event", null, "analytics_id=?", new String[]{
                    String.valueOf(id)
            }, null, null, null);
            int i_key      = query.getColumnIndex("key");
            int i_triggered= query.getColumnIndex("triggered");
            int i_duration = query.getColumnIndex("duration");
            int i_ad_error = query.getColumnIndex("ad_error");
            int i_error_msg= query.getColumnIndex("error_message");
            while (query.moveToNext()) {
                if (query.isNull(i_key)) {
                    continue;
                }
                String prefix = query.getString(i_key) + "_";
                if (!query.isNull(i_triggered) && query.getInt(i_triggered) == 1) {
                    object.put(prefix + "fired", true);
                }
                if (!query.isNull(i_duration)) {
                    object.put(prefix + "duration", query.getLong(i_duration));
                }
                if (!query.isNull(i_ad_error)) {
                    object.put(prefix + "ad_error", query.getString(i_ad_error));
                }
                if (!query.isNull(i_error_msg)) {
                    object.put(prefix + "error_msg", query.getString(i_error_msg));
                }
            }
            query.close();
        } catch (Throwable e) {
            // Failures are caught here and passed to handleError rather than escaping into
            // loadAnalyticsJson's own catch.
            handleError(e);
        }
    }
}
