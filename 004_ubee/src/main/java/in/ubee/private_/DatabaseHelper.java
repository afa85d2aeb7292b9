package in.ubee.private_;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

/**
 * An SQLite helper whose failures go to an error handler instead of the caller.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

	private final Thread.UncaughtExceptionHandler errorHandler;

	protected DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
							 Thread.UncaughtExceptionHandler errorHandler) {
		super(context, name, factory, version);
		this.errorHandler = errorHandler;
	}

	/** The writable database, or null when it cannot be opened (the failure goes to the handler). */
	@Nullable
	protected synchronized SQLiteDatabase openDatabase() {
		try {
			return getWritableDatabase();
		} catch (Throwable e) {
			handleError(e);
			return null;
		}
	}

	protected synchronized void closeDatabase() {
		close();
	}

	protected void handleError(Throwable e) {
		if (errorHandler != null) {
			errorHandler.uncaughtException(Thread.currentThread(), e);
		}
	}
}
