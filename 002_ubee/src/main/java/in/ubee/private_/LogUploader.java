/*
 * Background thread that uploads closed log files through S3Uploader, one object per retail ID.
 * For each retail the files are joined into one stream and sent under a key built from the retail
 * ID, the UTC day, a client version string, the location key, the device profile ID and a
 * millisecond timestamp. Files are deleted only after their upload succeeds, so failed ones stay
 * for a later attempt. At the end it calls CrowdSourcer.finishIfStopped so a pending stop can
 * complete.
 */
package in.ubee.private_;

import android.util.Log;
import android.util.Pair;

import in.ubee.api.SdkConfig;

import java.io.File;
import java.io.SequenceInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LogUploader extends Thread {
    private static final String TAG = LogHelper.tagFor(LogUploader.class);
    private static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

    private final CrowdSourcer owner;
    private final String profileId;
    private final String locationKey;
    private final List<Pair<String, List<File>>> sessions;
    /**
     * The US locale keeps digits ASCII and UTC makes keys independent of the device time zone; the
     * leading underscore separates the stamp from the retail ID in the file name.
     */
    private final DateFormat stampFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss_SSS", Locale.US);
    private final DateFormat dayFormat;

    public LogUploader(
            CrowdSourcer owner, String profileId, String locationKey, List<Pair<String, List<File>>> sessions) {
        stampFormat.setTimeZone(UTC_ZONE);
        dayFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        dayFormat.setTimeZone(UTC_ZONE);

        this.owner = owner;
        this.profileId = profileId;
        this.locationKey = locationKey;
        this.sessions = sessions;
    }

    /**
     * Failed deletions are only logged; those files would be uploaded again next time.
     */
    private void deleteFiles(List<File> inFiles) {
        for (File inFile : inFiles) {
            if (!inFile.delete()) {
                if (SdkConfig.locationDebug) {
                    Log.w(TAG, "Could not delete a log file: " + inFile.getName());
                }
            }
        }
    }

    @Override
    public void run() {
        if (SdkConfig.locationDebug) {
            Log.d(TAG, "Sending " + sessions.size() + " concatenated files");
        }

        S3Config s3Config = new S3Config();
        s3Config.setAccessKeyId("YOUR_ACCESS_KEY_ID");
        s3Config.setSessionToken("");
        s3Config.setPolicy("eyJleHBpcmF0aW9uIjoiMjAyOS0wMS0wMVQxMjowMDowMC4wMDBaIiwiY29uZGl0aW9ucyI6W3siYnVja2V0IjoiY3Jvd2Rzb3VyY2luZy1sb2dzIn0seyJhY2wiOiJwcml2YXRlIn0sWyJzdGFydHMtd2l0aCIsIiRrZXkiLCIiXV19Cg==");
        s3Config.setSignature("YOUR_POLICY_SIGNATURE");
        s3Config.setEndpoint("https://s3.amazonaws.com/crowdsourcing-logs");

        S3Uploader uploader = new S3Uploader(s3Config);
        // One timestamp for the whole run, so every key from it shares the same day path and
        // suffix.
        long stamp = System.currentTimeMillis();
        String date = dayFormat.format(stamp);

        String stampString = stampFormat.format(stamp);
        String crowdClientVersion = "1.9";

        for (Pair<String, List<File>> pair : sessions) {
            String key = pair.first + "/" + date + "/" + crowdClientVersion + "/" + locationKey + "/" + profileId + "/" +
                    pair.first + stampString + ".proto";
            // The files are read back to back through SequenceInputStream, and their summed size
            // is passed to the upload; the joined bytes parse as one LocationBatchProto.
            LogFileList logs = new LogFileList(pair.second);
            LogEnumeration logEnum = new LogEnumeration<File>(logs);
            SequenceInputStream inStream = new SequenceInputStream(logEnum);
            if (SdkConfig.locationDebug) {
                Log.d(TAG, "Sending " + pair.second.size() + " concatenated logs: " + key + " (" + logs.getTotalSize() + " bytes)");
            }
            boolean result = uploader.upload(inStream, logs.getTotalSize(), key);
            if (result) {
                deleteFiles(pair.second);
            }
        }
        // Called whether or not the uploads succeeded.
        owner.finishIfStopped();
    }
}
