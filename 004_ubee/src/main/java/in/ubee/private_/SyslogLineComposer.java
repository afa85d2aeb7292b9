/*
 * Builds one syslog-style text line per stored error row. It reads the cursor's date, tag and
 * stacktrace columns and adds fixed SDK, app and device fields. LogUploader.sendSyslogDump sends
 * each line as one UDP packet.
 */
package in.ubee.private_;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Locale;

import in.ubee.api.Services;
import in.ubee.api.profile.DeviceProfile;

public class SyslogLineComposer extends ErrorDatabase {

    /**
     * No time zone is set, so the date is printed in the device's default zone. ENGLISH keeps
     * month names stable, for example Mar 07 14:05:09.
     */
    private static final SimpleDateFormat SYSLOG_DATE_FORMAT = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH);

    SyslogLineComposer(Context context, Thread.UncaughtExceptionHandler delegate) {
        super(context, "inlocomedia_eoitnhdentuiolceaoueid", delegate);
    }

    // Syslog line: <priority>timestamp sender tag: sdk version, app key, device id, device info, os version, stacktrace
    @Override
    protected String formatError(Context context, Cursor c) {
        // This value goes inside the angle brackets as the line's priority field.
        int level = 11;
        long timestamp = c.getLong(c.getColumnIndex("date"));
        String tag = c.getString(c.getColumnIndex("tag"));
        String stacktrace = c.getString(c.getColumnIndex("stacktrace"));

        // Fields are separated by spaces, so the tag goes through escapeSpaces. The stacktrace
        // comes last, where its own spaces cannot shift the fields before it.
        return String.format(Locale.ENGLISH, "<%d>%s %s %s: %s %s %s %s %s %s",
                level,
                formatTimestamp(timestamp),
                "Android-API",
                escapeSpaces(tag),
                "1.10.3",
                Services.getKey(context),
                DeviceProfile.getDeviceId(context),
                DeviceProfile.DEVICE_INFO,
                DeviceProfile.OS_VERSION,
                stacktrace);
    }

    private static String formatTimestamp(long timestamp) {
        return SYSLOG_DATE_FORMAT.format(timestamp);
    }
}
