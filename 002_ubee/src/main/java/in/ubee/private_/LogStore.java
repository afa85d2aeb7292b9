/*
 * Manages append-only protobuf log files under a root directory, with one subdirectory per retail
 * ID. At most one file is open at a time: writeSegment and saveWifiInfo open it lazily through
 * startLogFile, and it stays open until closeLogFile. The listing, size and age queries skip the
 * open file, so only closed files are offered for upload.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LogStore {
    private static final String TAG = LogTags.tagFor(LogStore.class);

    private final File rootDir;
    /**
     * The file being appended to and its stream; both are null when none is open.
     */
    private File currentFile;
    private FileOutputStream currentStream;
    /**
     * Cap on the total size of finished non-empty logs; checked only when a file is opened, so the
     * open file can grow past it.
     */
    private long maxBytes;

    public LogStore(File rootDir) {
        // Without a given cap, Integer.MAX_VALUE bytes is the limit.
        this(rootDir, Integer.MAX_VALUE);
    }

    public LogStore(File rootDir, long maxBytes) {
        this.rootDir = rootDir;
        this.currentFile = null;
        this.currentStream = null;
        this.maxBytes = maxBytes;
    }

    public void setMaxBytes(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public synchronized void startLogFile(String retailId) {
        // Any open file is closed first, so each call starts a fresh file.
        closeLogFile();
        // Don't create directory until we have a retail ID
        if (retailId == null) {
            if (SdkConfig.locationDebug) {
                Log.e(TAG, "Retaild ID null, can not create directory");
            }
            return;
        }
        File dir = new File(rootDir, retailId);
        // The directory is made before the checks below, so it may exist without files.
        dir.mkdirs();
        // We need at least 100MB free before creating files
        if (rootDir.getFreeSpace() < 100 * 1024 * 1024) {
            if (SdkConfig.locationDebug) {Log.d(TAG, "Not enough free space");}
            return;
        }
        // closeLogFile has just cleared currentFile, so every non-empty file, including the one
        // just closed, counts toward maxBytes.
        if (getTotalSize() >= maxBytes) {
            if (SdkConfig.locationDebug) {Log.d(TAG, "Max space already in used");}
            return;
        }
        // Picks the first unused name from 1 up: with csLog1 and csLog2 present, it tries 1, 2, 3
        // and creates csLog3.proto. Names freed by deleted files are reused.
        int count = 0;
        try {
            count++;
            do {
                currentFile = new File(dir, "csLog" + count + ".proto");
                count++;
            } while (currentFile.exists());
            if (SdkConfig.locationDebug) {
                Log.d(TAG, "Creating new log file: " + currentFile.getAbsolutePath());
            }
            currentStream = new FileOutputStream(currentFile);

        } catch (IOException exc) {
            currentFile = null;
            currentStream = null;
            if (SdkConfig.locationDebug) {
                Log.e(TAG, "Could not create log file", exc);
            }
        }
    }

    public synchronized void writeSegment(TraceSegment segment) {
        if (currentStream == null) {
            // The file is opened under the segment's own retail ID; CrowdSourcer closes files
            // whenever the retail ID changes, so an open file belongs to one retail.
            startLogFile(segment.getRetailId());
        }
        if (currentStream != null) {
            if (SdkConfig.locationDebug) {
                Log.d(TAG, "Logging Crowsourcing segments for the retail (" + segment.getRetailId() + " )");
            }
            LocationBatch logBatch = new LocationBatch();
            logBatch.addSegment(segment);
            try {
                // Each call appends one serialized batch; a failed write is only logged, and that
                // data is lost.
                logBatch.toProto().writeTo(currentStream);
                currentStream.flush();

            } catch (IOException exc) {
                if (SdkConfig.locationDebug) {
                    Log.w(TAG, "Could not write log", exc);
                }
            }
        }
    }

    public synchronized void saveWifiInfo(String retailId, Iterable<ApRecord> wifiInfo) {
        // BSSIDs already in this retail's finished files are skipped; records in the open file are
        // not read.
        Set<Long> loggedKeys = getLoggedWifiKeys(retailId);
        LocationBatch logBatch = new LocationBatch();
        for (ApRecord info : wifiInfo) {
            if (!loggedKeys.contains(info.getBssid())) {
                logBatch.addWifiInfo(info);
            }
        }

        // Returns before opening a file when nothing is new, so no empty file is created.
        if (logBatch.getWifiInfos().isEmpty()) {
            return;
        }
        if (currentStream == null) {
            startLogFile(retailId);
        }

        if (currentStream != null) {
            if (SdkConfig.locationDebug) {
                Log.d(TAG, "Saving wifi access point info: " + logBatch.getWifiInfos().size());
            }
            try {
                logBatch.toProto().writeTo(currentStream);
                currentStream.flush();

            } catch (IOException exc) {
                if (SdkConfig.locationDebug) {
                    Log.w(TAG, "Could not write new wifi info log", exc);
                }
            }
        }
    }

    /**
     * Each finished file is parsed as one batch; a file that fails to open or parse is logged and
     * skipped.
     */
    public synchronized Set<Long> getLoggedWifiKeys(String retailId) {
        Set<Long> result = new TreeSet<Long>();
        for (File inFile : getLogFiles(retailId)) {
            try {
                FileInputStream in = new FileInputStream(inFile);
                try {
                    for (ApRecord info : LocationBatch.fromProto(LocationProto.LocationBatchProto.parseFrom(in)).getWifiInfos()) {
                        result.add(info.getBssid());
                    }
                } finally {
                    in.close();
                }
            } catch (IOException exc) {
                if (SdkConfig.locationDebug) {
                    Log.e(TAG, "Could not open log file to get wifi info", exc);
                }
            }
        }

        return result;
    }

    public synchronized void closeLogFile() {
        if (currentStream != null) {
            try {
                currentStream.flush();
                // Close failures are only logged; the fields are cleared regardless, so the next
                // write opens a new file.
                currentStream.close();
            } catch (IOException ex) {
                if (SdkConfig.locationDebug) {
                    Log.e(TAG, "Could not close log file", ex);
                }
            }
        }

        currentFile = null;
        currentStream = null;
    }

    private boolean isCurrentFile(File inFile) {
        File current = currentFile;
        // Compares abstract path names with File.compareTo; false when no file is open.
        return current != null && inFile != null && inFile.compareTo(current) == 0;
    }

    /**
     * Recursively deletes zero-length files except the open one; directories are left in place.
     */
    private void deleteEmptyFiles(File dir) {
        if (!dir.isDirectory()) {
            return;
        }
        for (File inFile : dir.listFiles()) {
            if (inFile.isDirectory()) {
                deleteEmptyFiles(inFile);
            } else if (!isCurrentFile(inFile) && inFile.length() == 0) {
                boolean deleted = inFile.delete();
                if (SdkConfig.locationDebug){
                    if (deleted) {
                        Log.d(TAG, "Deleting empty file: " + inFile.getName());
                    } else {
                        Log.w(TAG, "Could not delete empty file: " + inFile.getName());
                    }
                }
            }
        }
    }

    public synchronized void cleanUp() {
        deleteEmptyFiles(rootDir);
    }

    /**
     * Lists retail directories holding at least one finished file. Empty files count here, which
     * is why maybeUpload runs cleanUp first. Returns an empty list when the root is not a
     * directory.
     */
    public List<String> getSessionNames() {
        List<String> result = new ArrayList<String>();
        if (!rootDir.isDirectory()) {
            return result;
        }
        for (File inFile : rootDir.listFiles()) {
            if (!inFile.isDirectory()) {
                continue;
            }
            boolean containsLogs = false;
            for (File sessionFile : inFile.listFiles()) {
                if (!isCurrentFile(sessionFile) && !sessionFile.isDirectory()) {
                    containsLogs = true;
                }
            }
            if (containsLogs) {
                result.add(inFile.getName());
            }
        }

        return result;
    }

    /**
     * Returns a new list of finished files for one retail, so callers may add to it.
     */
    public List<File> getLogFiles(String retailId) {
        List<File> result = new ArrayList<File>();
        File subDir = new File(rootDir, retailId);
        if (!subDir.isDirectory()) {
            return result;
        }

        for (File outFile : subDir.listFiles()) {
            if (!isCurrentFile(outFile) && !outFile.isDirectory()) {
                result.add(outFile);
            }
        }

        return result;
    }

    /**
     * Oldest modification time among finished non-empty files, or Long.MAX_VALUE when there are
     * none.
     */
    private long findOldestTimestamp(File parent) {
        if (!parent.isDirectory()) {
            return Long.MAX_VALUE;
        }
        long result = Long.MAX_VALUE;
        for (File inFile : parent.listFiles()) {
            if (inFile.isDirectory()) {
                result = Math.min(result, findOldestTimestamp(inFile));
            } else if (!isCurrentFile(inFile) && inFile.length() > 0){
                result = Math.min(result, inFile.lastModified());
            }
        }

        return result;
    }

    public long getOldestTimestamp() {
        return findOldestTimestamp(rootDir);
    }

    /**
     * Sums the sizes of finished non-empty files; the open file is not counted.
     */
    private long computeTotalSize(File parent) {
        if (!parent.isDirectory()) {
            return 0;
        }

        long result = 0;
        for (File inFile : parent.listFiles()) {
            if (inFile.isDirectory()) {
                result += computeTotalSize(inFile);

            } else if (!isCurrentFile(inFile) && inFile.length() > 0) {
                result += inFile.length();
            }
        }

        return result;
    }

    public long getTotalSize() {
        return computeTotalSize(rootDir);
    }

    private void appendTree(File parent, StringBuilder out) {
        if (parent.exists()) {
            out.append(parent.getAbsolutePath());
            if (!parent.isDirectory()) {
                out.append(" (").append(parent.length()).append(" bytes)");
            }
            out.append('\n');
        }
        if (parent.isDirectory()) {
            for (File child : parent.listFiles()) {
                appendTree(child, out);
            }
        }
    }

    /**
     * Lists every path, with file sizes, for debug logs, minus the trailing newline.
     */
    public String describe() {
        StringBuilder out = new StringBuilder();
        appendTree(rootDir, out);
        if (out.length() > 0) {
            out.deleteCharAt(out.length()-1);
        }
        return out.toString();
    }
}
