/*
 * Turns one stored error row into a JSON log line. Fixed SDK and device fields are joined with the
 * row's module, date, tag, message and stacktrace columns. formatError overrides an ErrorDatabase
 * method and reads the cursor's current row, and the date column goes through a formatter shared
 * by all instances.
 */
package in.ubee.private_;

import android.content.Context;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SimpleTimeZone;

import in.ubee.api.Services;
import in.ubee.api.profile.DeviceProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogComposer extends ErrorDatabase {

	/**
	 * One formatter is shared by every instance. The trailing 'Z' is a literal, so the zone set
	 * below is what makes the text actually UTC.
	 */
	private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	static {
		TIMESTAMP_FORMAT.setTimeZone(new SimpleTimeZone(0, "UTC"));
	}

	ErrorLogComposer(Context context, Thread.UncaughtExceptionHandler delegate) {
		super(context, "inlocomedia_othudatoneuhdantehu", delegate);
	}

	@Override
	protected String formatError(Context context, Cursor c) {
		try {
			JSONObject buffer = new JSONObject();
			buffer.put("type", "sdk_error_log");
			buffer.put("sdk_version_code", 11003);
			buffer.put("sender_name", "Android-API");
			buffer.put("os", "android");
			buffer.put("os_version", DeviceProfile.OS_VERSION);
			buffer.put("device_model", DeviceProfile.DEVICE_MODEL);
			buffer.put("device_manufacturer", DeviceProfile.DEVICE_MANUFACTURER);
			buffer.put("@version", 7);
			buffer.put("app_id", Services.getKey(context));
			buffer.put("mad_id", DeviceProfile.getAdvertisingId(context));
			buffer.put("app_package_name", context.getPackageName());
			buffer.put("module", c.getString(c.getColumnIndex("module")));
			buffer.put("sdt", formatTimestamp(c.getLong(c.getColumnIndex("date"))));
			// The dev column may be null, and then the key is left out. Otherwise 1 becomes true
			// and any other value false.
			int index = c.getColumnIndex("dev");
			if (!c.isNull(index)) {
				buffer.put("dev", c.getInt(index) == 1);
			}
			buffer.put("tag", escapeSpaces(c.getString(c.getColumnIndex("tag"))));
			buffer.put("error_msg", c.getString(c.getColumnIndex("error")));
			buffer.put("stacktrace", c.getString(c.getColumnIndex("stacktrace")));
			return buffer.toString();
		} catch (JSONException e) {
			// JSONException is rethrown unchecked, so callers of formatError get a
			// RuntimeException rather than a skipped row.
			throw new RuntimeException("LogCentralLogLineComposer failed: ", e);
		}
	}

	private static String formatTimestamp(long timestamp) {
		// The long is boxed because DateFormat.format(Object) takes a Number as epoch
		// milliseconds; for example 0 gives 1970-01-01T00:00:00.000Z.
		return TIMESTAMP_FORMAT.format(new Long(timestamp));
	}

}
