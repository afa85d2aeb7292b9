/*
 * Builds one syslog-style text line from a level, tag, session and message. It also adds device
 * info read from the Context, plus host and app names that are read once into static fields.
 */
package in.ubee.obfuscated;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class LogFormatter {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH);
    protected static final String hostname = AppMetadata.getHostname();
    protected static final String appName = AppMetadata.getAppName();
    private LogLevel level;
    private String tag;
    private String message;
    private String deviceInfo;
    private String session;

    public LogFormatter(final Context androidContext,
                        final LogLevel level,
                        final String tag,
                        final String message,
                        final String session) {
        this.level = level;
        this.tag = sanitizeTag(tag);
        this.message = message;
        deviceInfo = AppMetadata.getDeviceInfo(androidContext);
        // When Preconditions.isEmpty reports no session, a fixed token of dashes takes its place,
        // so every line keeps the same number of space-separated fields.
        this.session = Preconditions.isEmpty(session) ? EMPTY_SESSION_TOKEN : session;
    }

    /**
     * Example: ERROR with tag "Scan Thread" gives "<11><time> Android-API Scan_Thread <session>
     * <device> <host> <app> <message>".
     */
    protected String formatLine() {
        return String.format(Locale.ENGLISH,
                "<%d>%s %s %s: %s %s %s %s %s",
                level.getPriority(), LogFormatter.getTimestamp(),
                "Android-API", tag, session, deviceInfo,
                hostname, appName, message);
    }

    private static String getTimestamp() {
        return dateFormat.format(new Date());
    }

    /**
     * Spaces and tabs become underscores so the tag stays one field; a null tag makes the
     * constructor throw NullPointerException.
     */
    private static String sanitizeTag(final String tag) {
        String newTag = tag.replace(' ', '_');
        newTag = newTag.replace('\t', '_');
        return newTag;
    }

    private static final String EMPTY_SESSION_TOKEN = "----------------------------------------------------------------";
}
