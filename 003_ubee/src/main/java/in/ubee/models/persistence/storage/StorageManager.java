/*
 * Maps retail, map, fingerprint, markpoint, graph, location-data and profile identifiers to File
 * paths under an app-private "inubeedata" folder, without creating or touching anything on disk.
 * init builds a single instance from an Android Context, and getInstance returns it, or null until
 * init has run. Retail and map data go under the files directory, while location data and the
 * temporary user profile go under the cache directory, which the system may clear.
 */
package in.ubee.models.persistence.storage;

import android.content.Context;

import java.io.File;

public final class StorageManager {
    private static StorageManager instance;

    private final String storageBasePath;
    private final String storageCacheBasePath;

    /**
     * Each template starts with a slash and is appended to a base that already ends in one, so
     * paths come out as ".../inubeedata//retails/r1/picture". java.io.File collapses the doubled
     * separator and drops the trailing slash of the backup folders. Where a template has two %s
     * slots, the retail id fills the first and the map id the second.
     */
    private static final String
            STORAGE_RETAIL_MAP = "/retail_map/%s",
            STORAGE_RETAIL_MAP_IMAGE = STORAGE_RETAIL_MAP + "/image",
            STORAGE_RETAIL = "/retails/%s",
            STORAGE_RETAIL_IMAGE = STORAGE_RETAIL + "/picture",
            STORAGE_RETAIL_FINGERPRINTS_LOG = STORAGE_RETAIL + "/%s/log.zip",
            STORAGE_RETAIL_FINGERPRINTS_BACKUPS = STORAGE_RETAIL + "/fingerprint_sets/%s/fingerprints/backups/",
            STORAGE_RETAIL_MARKPOINTS_BACKUPS = STORAGE_RETAIL + "/markpoints/backups/",
            STORAGE_RETAIL_FINGERPRINTS_BACKUP_FILE = STORAGE_RETAIL + "/fingerprint_sets/%s/fingerprints/backups/%d",
            STORAGE_RETAIL_MARKPOINTS_BACKUP_FILE = STORAGE_RETAIL + "/markpoints/backups/%d",
            STORAGE_RETAIL_FINGERPRINT = STORAGE_RETAIL + "/fingerprint_sets/%s/fingerprints/fingerprint",
            STORAGE_RETAIL_MARKPOINT = STORAGE_RETAIL + "/markpoints/markpoint",
            STORAGE_RETAIL_GRAPH = STORAGE_RETAIL + "/graph.bgp",
            STORAGE_LOCATION_DATA_FOLDER = "/location_data",
            STORAGE_LOCATION_DATA_FILE = STORAGE_LOCATION_DATA_FOLDER + "/location_data",
            STORAGE_LOCATION_DATA_BACKUPS_FOLDER = STORAGE_LOCATION_DATA_FOLDER + "/backups/",
            STORAGE_USER_PROFILE = "/userprofile/temp";

    public static StorageManager getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls return it unchanged and ignore the
     * Context they pass.
     */
    public static StorageManager init(final Context androidContext) {
        if (instance == null)
            instance = new StorageManager(androidContext);
        return instance;
    }

    private StorageManager(final Context androidContext) {
        storageBasePath = androidContext.getFilesDir() + "/inubeedata/";
        storageCacheBasePath = androidContext.getCacheDir() + "/inubeedata/";
    }

    public File storageRetailMapImage(final String retailMapId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL_MAP_IMAGE, retailMapId));
    }

    public File storageRetailImage(final String retailId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL_IMAGE, retailId));
    }

    public File storageRetailFingerprintsBackup(final String retailId,
                                                final String spatMapId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL_FINGERPRINTS_BACKUPS, retailId, spatMapId));
    }

    public File storageRetailMarkpointsBackup(final String retailId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL_MARKPOINTS_BACKUPS, retailId));
    }

    /**
     * Example: ("r1", "s2", 7) gives
     * <files>/inubeedata/retails/r1/fingerprint_sets/s2/fingerprints/backups/7, a file inside the
     * folder that storageRetailFingerprintsBackup returns for the same ids.
     */
    public File storageRetailFingerprintsBackupFile(final String retailId,
                                                    final String spatMapId,
                                                    long backupId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL_FINGERPRINTS_BACKUP_FILE,
                        retailId, spatMapId, backupId));
    }

    public File storageRetailMarkpointsBackupFile(final String retailId, long backupId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL_MARKPOINTS_BACKUP_FILE, retailId, backupId));
    }

    public File storageRetailFingerprint(final String retailId,
                                         final String spatMapId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL_FINGERPRINT, retailId, spatMapId));
    }

    /**
     * Returns the retail's root folder "retails/<id>", which holds the fingerprint sets along with
     * the markpoints, the graph and the logs.
     */
    public File storageRetailFingerprintDirectory(final String retailId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL, retailId));
    }

    public File storageRetailMarkpoint(final String retailId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL_MARKPOINT, retailId));
    }

    /**
     * The log sits at "retails/<retailId>/<spatMapId>/log.zip", next to the fingerprint_sets
     * folder rather than inside it.
     */
    public File storageRetailFingerprintsLog(final String retailId, final String spatMapId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL_FINGERPRINTS_LOG, retailId, spatMapId));
    }

    public File storageRetailGraph(final String retailId) {
        return new File(storageBasePath +
                String.format(STORAGE_RETAIL_GRAPH, retailId));
    }

    public File storageLocationDataFolder() {
        return new File(storageCacheBasePath + STORAGE_LOCATION_DATA_FOLDER);
    }

    public File storageLocationDataFile() {
        return new File(storageCacheBasePath + STORAGE_LOCATION_DATA_FILE);
    }

    public File storageLocationDataBackupsFolder() {
        return new File(storageCacheBasePath + STORAGE_LOCATION_DATA_BACKUPS_FOLDER);
    }

    public File storageTempUserProfileFile() {
        return new File(storageCacheBasePath + STORAGE_USER_PROFILE);
    }
}
