/*
 * Buffers location records in memory and appends them as JSON lines to a data file. When a batch
 * would push the file over the configured size, the file is zipped into a backups folder first.
 * addRecord is the entry point: once more than five records are pending it writes them all, and on
 * failure it keeps only the newest five. As a TimerTask, run deletes backup files that
 * StaleFileCleaner marks for deletion. addRecord and rotateDataFile share the instance lock.
 */
package in.ubee.obfuscated;

import in.ubee.api.location.WifiLocationManager;
import in.ubee.models.LocationRecord;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.persistence.exception.FileStorageException;
import in.ubee.models.persistence.storage.StorageManager;
import in.ubee.models.persistence.storage.Util;
import in.ubee.resources.exception.BatchStorageException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class BatchUploader extends TimerTask {

    /**
     * Decides, from the location manager's settings, which backup files run deletes.
     */
    private final StaleFileCleaner fileCleaner = new StaleFileCleaner();
    /**
     * The pending list is written once it holds more than this many, so a write happens at six
     * records.
     */
    private static final int RECORD_BATCH_SIZE = 5;
    private final boolean debugMode = false;

    private static BatchUploader instance;
    private final Timer timer;

    /**
     * Guarded by the instance lock through the synchronized addRecord.
     */
    private List<LocationRecord> pendingRecords = new ArrayList<LocationRecord>();

    private BatchConfig config;

    private BatchUploader() {
        WifiLocationManager.getInstance();
        timer = new Timer();
    }

    public static BatchUploader getInstance() {
        if (instance == null) {
            instance = new BatchUploader();
        }
        return instance;
    }

    public synchronized void addRecord(LocationRecord record) {
        pendingRecords.add(record);
        if (pendingRecords.size() > RECORD_BATCH_SIZE) {
            boolean isOffloadComplete = false;
            try {
                writeBatch(pendingRecords);
                isOffloadComplete = true;
            } catch (BatchStorageException e) {
                Logger.logException(e);
            }
            // When hasStorageSpace is false, writeBatch returns without writing or throwing, so
            // the records are cleared in that case as well.
            if (isOffloadComplete) {
                pendingRecords.clear();
            } else {
                // Example: with 6 pending records and a failed write, extraRecords is 1 and the
                // oldest record is removed, leaving 5.
                int extraRecords = pendingRecords.size() - RECORD_BATCH_SIZE;
                for (int i = 0; i < extraRecords; i++) {
                    pendingRecords.remove(0);
                }
            }
        }
    }

    private void writeBatch(List<LocationRecord> records) throws BatchStorageException {
        // Nothing is written without a config, enough free space, and a data folder under its size
        // limit.
        if (hasStorageSpace()) {
            try {
                String recordString = LocationRecord.toJson(records).toString();
                if (StorageManager.getInstance() != null) {
                    File storageFile = StorageManager.getInstance().storageLocationDataFile();
                    if (storageFile.exists()) {
                        boolean fitsWithinLimit = fitsWithinLimit(recordString, storageFile);
                        if (!fitsWithinLimit) {
                            rotateDataFile();
                            // A fresh or rotated file always starts with the line "1" before any
                            // record lines.
                            Util.saveStringToFile("1\n", storageFile, false);
                        }
                    } else {
                        Util.saveStringToFile("1\n", storageFile, false);
                    }
                    // Each batch becomes one JSON line appended after the header.
                    Util.saveStringToFile(recordString + "\n", storageFile, true);
                }
            } catch (InvalidMappingException e) {
                throw new BatchStorageException("Invalid mapping", e);
            } catch (FileStorageException e) {
                throw new BatchStorageException("File could't not be stored", e);
            } catch (IOException e) {
                throw new BatchStorageException("IO Exception", e);
            }
        }
    }

    private void rotateDataFile() throws IOException {
        File storageFile = StorageManager.getInstance().storageLocationDataFile();
        File rotatedLocationFolder = StorageManager.getInstance().storageLocationDataBackupsFolder();
        // Backups are named by the current time in milliseconds.
        File backUpFile = new File(rotatedLocationFolder, System.currentTimeMillis() + "");
        // Zipping and deleting take the same lock as addRecord, so no record is appended to the
        // file mid-rotation.
        synchronized (BatchUploader.this) {
            Util.zip(storageFile, backUpFile);
            storageFile.delete();
        }
    }

    public boolean fitsWithinLimit(String recordString, File storageFile) throws UnsupportedEncodingException {
        // Example: a 1,048,000-byte file plus a 600-byte record is 1,048,600, above 1,048,576, so
        // the file is rotated. The trailing newline is not counted.
        int size = recordString.getBytes("UTF-8").length;
        return (storageFile.length() + size <= config.getMaxFileSize());
    }

    private boolean hasStorageSpace() {
        return config != null && config.getMinAvailableSpace() <= Util.getAvailableSpace() &&
                (folderSize(StorageManager.getInstance().storageLocationDataFolder()) <
                        config.getMaxFolderSize());
    }

    /**
     * Adds file lengths recursively through subfolders. A folder that cannot be listed counts as
     * 0.
     */
    private static long folderSize(File folder) {
        long total = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                total += file.isDirectory() ? folderSize(file) : file.length();
            }
        }
        return total;
    }

    public boolean isEnabled() {
        return debugMode;
    }

    @Override
    public void run() {
        try {
            WifiLocationManager locationService = WifiLocationManager.getInstance();
            if (locationService != null) {
                File oldFileFolder =
                        StorageManager.getInstance().storageLocationDataBackupsFolder();
                File[] oldFiles = oldFileFolder.listFiles();
                if (oldFiles != null) {
                    for (File oldFile : oldFiles) {
                        boolean deleteFile =
                                fileCleaner.shouldDelete(locationService.getSettings(), oldFile);
                        if (deleteFile) {
                            oldFile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
