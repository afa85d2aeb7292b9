package in.ubee.obfuscated;

import java.io.File;

/**
 * Tells which rotated location-data backups are old enough to delete.
 */
final class StaleFileCleaner {

    private static final long MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    boolean shouldDelete(LocationConfig settings, File file) {
        return System.currentTimeMillis() - file.lastModified() > MAX_AGE_MILLIS;
    }
}
