/*
 * Abstract SQLite store for error records; subclasses decide through formatError how a row is
 * rendered. insertError adds one timestamped row, loadErrors renders rows into a DumpResult keyed
 * by _id, deleteErrors removes the given ids, and trimErrors caps the table at 1000 rows. Each of
 * these methods is synchronized on the instance and opens and closes the database around its work.
 * Schema version 7 is passed to DatabaseHelper, and an upgrade drops the table. Failures go to
 * handleError and come back as -1, null or no change.
 */
package in.ubee.private_;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import in.ubee.api.SdkState;
import in.ubee.api.UbeeOptions;

import java.util.List;

abstract class ErrorDatabase extends DatabaseHelper {

    private final static String TAG = LogTags.tagFor(ErrorDatabase.class);

    private boolean enabled = true;

    /**
     * loadErrors calls this once per row while the cursor is positioned on that row. Moving the
     * cursor here would skip rows in the caller's loop.
     */
    protected abstract String formatError(Context context, Cursor cursor);

    protected ErrorDatabase(Context context, String dbName, Thread.UncaughtExceptionHandler eh) {
        super(context, dbName, null, 7, eh);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!enabled) return;
        try {
            String sql = "CREATE TABLE error(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "date INTEGER, " +
                "tag TEXT, " +
                "module TEXT, " +
                "error TEXT, " +
                "stacktrace TEXT, " +
                "dev INTEGER);";
            db.execSQL(sql);
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!enabled) return;
        try {
            String sql = "DROP TABLE IF EXISTS error";
            db.execSQL(sql);
            // Stored errors are discarded on any version change, and the table is then recreated
            // empty.
            onCreate(db);
        } catch (Throwable e) {
            handleError(e);
        }
    }

    synchronized long insertError(Context context, String tag, SdkState.Product module, String error, String stacktrace) {
        if (!enabled) return -1;
        try {
            ContentValues values = new ContentValues();
            values.put("date", System.currentTimeMillis());
            values.put("tag", tag);
            // String.valueOf is used, so a null module is stored as the text "null".
            values.put("module", String.valueOf(module));
            values.put("error", error);
            values.put("stacktrace", stacktrace);
            if (UbeeOptions.getInstance(context).isDevelopmentEnvironment()) {
                values.put("dev", 1);
            }
            SQLiteDatabase db = openDatabase();
            if (db == null) return -1;
            // db.insert returns the new row id, or -1 on failure, and that value is passed
            // straight back to the caller.
            long result = db.insert("error", null, values);
            closeDatabase();
            return result;
        } catch (Throwable e) {
            handleError(e);
            return -1;
        }
    }

    @Nullable
    synchronized DumpResult<String> loadErrors(Context context) {
        // A limit of -1 means every row is read.
        return loadErrors(context, -1);
    }

    @Nullable
    synchronized DumpResult<String> loadErrors(Context context, int limit) {
        if (!enabled) return null;
        try {
            SQLiteDatabase db = openDatabase();
            Preconditions.checkNotNull(db, "Analytics Database");
            // A limit above zero becomes the SQL LIMIT; otherwise the whole table is read.
            Cursor query = db.query("error", null, null, null, null, null, null, limit > 0 ? String.valueOf(limit) : null);
            DumpResult<String> result = new DumpResult<>();
            try {
                int id = query.getColumnIndex("_id");
                while (query.moveToNext()) {
                    result.add(query.getLong(id), formatError(context, query));
                }
            } finally {
                query.close();
                closeDatabase();
            }
            return result;
        } catch (Throwable e) {
            handleError(e);
            return null;
        }
    }

    synchronized void deleteErrors(List<Long> ids) {
        if (!enabled) return;
        try {
            SQLiteDatabase db = openDatabase();
            if (db == null) return;
            final String deleteCommand = "DELETE FROM %s WHERE %s IN (%s);";
            final String sql = String.format(deleteCommand, "error", "_id", TextUtils.join(", ", ids));
            db.execSQL(sql);
            closeDatabase();
        } catch (Throwable e) {
            handleError(e);
        }
    }

    /**
     * Every space and tab becomes an underscore, so "a b\tc" gives "a_b_c". Other whitespace, such
     * as newlines, is kept.
     */
    protected static String escapeSpaces(String string) {
        return string.replace(' ', '_').replace('\t', '_');
    }

    synchronized void trimErrors() {
        if (!enabled) return;
        try {
            SQLiteDatabase db = openDatabase();
            if (db == null) return;

            long count = DatabaseUtils.queryNumEntries(db, "error");
            if (count > 1000L) {
                final long discardCount = count - 1000L;
                // The oldest rows are chosen by _id, which AUTOINCREMENT raises with each insert.
                // For example, 1003 rows give a discardCount of 3, so the three lowest ids are
                // removed.
                final String selectToDelete = "SELECT _id FROM error ORDER BY _id ASC LIMIT " + discardCount;
                final String deleteFromTable = "DELETE FROM %s WHERE %s IN (" + selectToDelete + ");";
                final String deleteCommand = String.format(deleteFromTable, "error", "_id");
                db.execSQL(deleteCommand);
            }
            closeDatabase();
        } catch (Throwable e) {
            handleError(e);
        }
    }
}
