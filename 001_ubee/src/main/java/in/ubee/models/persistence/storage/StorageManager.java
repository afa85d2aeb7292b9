/*
 * Builds File paths for the SDK's on-disk data under two roots. The app files directory holds
 * retail maps, retail pictures, fingerprint and markpoint sets, their backups and logs, and retail
 * graphs. The cache directory holds location data and a temporary user profile. Each method fills
 * a template with ids and appends it to a root; it only creates File objects and never reads or
 * creates anything on disk. init creates one shared instance, and getInstance returns it, or null
 * before init has run.
 */
package in.ubee.models.persistence.storage;

import android.content.Context;

import java.io.File;

public final class StorageManager {

    /**
     * The templates start with a slash and the roots end with one, so the joined string has a
     * doubled separator, for example "…/inubeedata//retail_map/42/image". java.io.File collapses
     * the repeated slash when it normalizes the path.
     */
    private static final String STORAGE_RETAIL_MAP = "/retail_map/%s";
    private static final String STORAGE_RETAIL_MAP_IMAGE = STORAGE_RETAIL_MAP + "/image";

    /**
     * Per-retail templates take the retail id first. The fingerprint-set templates then take the
     * fingerprint set id, and the format arguments must follow that order.
     */
    private static final String STORAGE_RETAIL = "/retails/%s";
    private static final String STORAGE_RETAIL_IMAGE = STORAGE_RETAIL + "/picture";
    /**
     * Example: retailId "r1" and set "s2" give "/retails/r1/fingerprint_sets/s2/logs/log.zip".
     */
    private static final String STORAGE_RETAIL_FINGERPRINTS_LOG = STORAGE_RETAIL + "/fingerprint_sets/%s/logs/log.zip";
    /**
     * The backup folder templates end in a slash. The matching _FILE templates add a numeric file
     * id through %d, which needs an integral argument.
     */
    private static final String STORAGE_RETAIL_FINGERPRINTS_BACKUPS = STORAGE_RETAIL + "/fingerprint_sets/%s/fingerprints/backups/";
    private static final String STORAGE_RETAIL_MARKPOINTS_BACKUPS = STORAGE_RETAIL + "/fingerprint_sets/%s/markpoints/backups/";
    private static final String STORAGE_RETAIL_FINGERPRINTS_BACKUP_FILE = STORAGE_RETAIL + "/fingerprint_sets/%s/fingerprints/backups/%d";
    private static final String STORAGE_RETAIL_MARKPOINTS_BACKUP_FILE = STORAGE_RETAIL + "/fingerprint_sets/%s/markpoints/backups/%d";
    private static final String STORAGE_RETAIL_FINGERPRINT = STORAGE_RETAIL + "/fingerprint_sets/%s/fingerprints/fingerprint";
    private static final String STORAGE_RETAIL_MARKPOINT = STORAGE_RETAIL + "/fingerprint_sets/%s/markpoints/markpoint";

    private static final String STORAGE_RETAIL_GRAPH = STORAGE_RETAIL + "/graph.bgp";

    /**
     * Location data lives under the cache root, which Android may clear when storage runs low,
     * unlike the files root used for retail data.
     */
    private static final String STORAGE_LOCATION_DATA_FOLDER = "/location_data";
    private static final String STORAGE_LOCATION_DATA_FILE = STORAGE_LOCATION_DATA_FOLDER + "/location_data";
    private static final String STORAGE_LOCATION_DATA_BACKUPS_FOLDER = STORAGE_LOCATION_DATA_FOLDER + "/backups/";

    private final String storageBasePath;
    private final String storageCacheBasePath;

    private static StorageManager instance;

    private static final String STORAGE_USER_PROFILE = "/userprofile/temp";

    /**
     * getFilesDir and getCacheDir return Files, and string concatenation uses their path text.
     */
    private StorageManager(Context context) {
        storageBasePath = context.getFilesDir() + "/inubeedata/";
        storageCacheBasePath = context.getCacheDir() + "/inubeedata/";
    }

    public File storageRetailMapImage(String retailMapId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL_MAP_IMAGE, retailMapId);
        return new File(path);
    }

    public File storageRetailImage(String retailId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL_IMAGE, retailId);
        return new File(path);
    }

    public File storageRetailFingerprintsBackup(String retailId, String fingerprintSetId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL_FINGERPRINTS_BACKUPS, retailId, fingerprintSetId);
        return new File(path);
    }

    public File storageRetailMarkpointsBackup(String retailId, String fingerprintSetId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL_MARKPOINTS_BACKUPS, retailId, fingerprintSetId);
        return new File(path);
    }

    /**
     * Example: ("r1", "s2", 7) gives
     * "<files>/inubeedata//retails/r1/fingerprint_sets/s2/fingerprints/backups/7".
     */
    public File storageRetailFingerprintsBackupFile(String retailId, String fingerprintSetId, long fileId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL_FINGERPRINTS_BACKUP_FILE, retailId, fingerprintSetId, fileId);
        return new File(path);
    }

    public File storageRetailMarkpointsBackupFile(String retailId, String fingerprintSetId, long fileId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL_MARKPOINTS_BACKUP_FILE, retailId, fingerprintSetId, fileId);
        return new File(path);
    }

    public File storageRetailFingerprint(String retailId, String fingerprintSetId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL_FINGERPRINT, retailId, fingerprintSetId);
        return new File(path);
    }

    /**
     * Returns the retail's root folder "/retails/<id>", which contains the fingerprint_sets tree
     * as well as the picture and graph.bgp files.
     */
    public File storageRetailFingerprintDirectory(String retailId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL, retailId);
        return new File(path);
    }

    public File storageRetailMarkpoint(String retailId, String fingerprintSetId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL_MARKPOINT, retailId, fingerprintSetId);
        return new File(path);
    }

    public File storageRetailFingerprintsLog(String retailId, String fingerprintSetId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL_FINGERPRINTS_LOG, retailId, fingerprintSetId);
        return new File(path);
    }

    public File storageRetailGraph(String retailId) {
        final String path = storageBasePath + String.format(STORAGE_RETAIL_GRAPH, retailId);
        return new File(path);
    }

    /**
     * The cache-root methods take no ids, so every caller shares one location-data file, one
     * backups folder and one temp profile file.
     */
    public File storageLocationDataFolder() {
        final String path = storageCacheBasePath + STORAGE_LOCATION_DATA_FOLDER;
        return new File(path);
    }

    public File storageLocationDataFile() {
        final String path = storageCacheBasePath + STORAGE_LOCATION_DATA_FILE;
        return new File(path);
    }

    public File storageLocationDataBackupsFolder() {
        final String path = storageCacheBasePath + STORAGE_LOCATION_DATA_BACKUPS_FOLDER;
        return new File(path);
    }

    public File storageTempUserProfileFile() {
        final String path = storageCacheBasePath + STORAGE_USER_PROFILE;
        return new File(path);
    }

    public static StorageManager getInstance() {
        return instance;
    }

    /**
     * Only the first call's context sets the roots. Later calls return the existing instance and
     * ignore their argument.
     */
    public static StorageManager init(Context context) {
        if (instance == null) {
            instance = new StorageManager(context);
        }
        return instance;
    }
}
