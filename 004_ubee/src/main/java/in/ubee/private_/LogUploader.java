package in.ubee.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import in.ubee.api.communication.RequestFactory;

import java.io.File;
import java.io.SequenceInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper class to upload log dumps to a remote server. An instance is the crowdsourcing upload:
 * a background thread that concatenates each retail ID's files into one stream and uploads it
 * under one key. Files are deleted only after a successful upload.
 */
public final class LogUploader extends Thread {

	private static final String TAG = LogTags.tagFor(LogUploader.class);
	private static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

	private CrowdSourcer owner;
	private String profileId;
	private String locationKey;
	private List<Pair<String, List<File>>> sessions;
	/**
	 * UTC keeps keys independent of the device time zone. Locale.US keeps the digits ASCII.
	 */
	private final DateFormat stampFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss_SSS", Locale.US);
	private DateFormat dayFormat;

	private LogUploader() {}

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

	private void deleteFiles(List<File> inFiles) {
		for (File inFile : inFiles) {
			if (!inFile.delete()) {
				if (DebugFlags.isDebugEnabled()) {
					Log.w(TAG, "Could not delete a log file: " + inFile.getName());
				}
			}
		}
	}

	@Override
	public void run() {
		if (DebugFlags.isDebugEnabled()) {
			Log.d(TAG, "Sending " + sessions.size() + " concatenated files");
		}

		S3Config s3Config = new S3Config();
		s3Config.setAccessKeyId("YOUR_ACCESS_KEY_ID");
		s3Config.setSessionToken("");
		s3Config.setPolicy("eyJleHBpcmF0aW9uIjoiMjAyOS0wMS0wMVQxMjowMDowMC4wMDBaIiwiY29uZGl0aW9ucyI6W3siYnVja2V0IjoiY3Jvd2Rzb3VyY2luZy1sb2dzIn0seyJhY2wiOiJwcml2YXRlIn0sWyJzdGFydHMtd2l0aCIsIiRrZXkiLCIiXV19Cg==");
		s3Config.setSignature("YOUR_POLICY_SIGNATURE");
		s3Config.setEndpoint("https://s3.amazonaws.com/crowdsourcing-logs");

		S3Uploader uploader = new S3Uploader(s3Config);
		long stamp = System.currentTimeMillis();
		// One timestamp serves every session in this run, so keys differ only by retail ID.
		String date = dayFormat.format(stamp);

		String stampString = stampFormat.format(stamp);
		String crowdClientVersion = "1.9";

		for (Pair<String, List<File>> pair : sessions) {
			// Layout: retail/yyyy/MM/dd/client
			// version/locationKey/profileId/retail_yyyyMMdd_HHmmss_SSS.proto. The underscore
			// before the stamp comes from stampFormat.
			String key = pair.first + "/" + date + "/" + crowdClientVersion + "/" + locationKey + "/" + profileId + "/" +
					pair.first + stampString + ".proto";
			LogFileList logs = new LogFileList(pair.second);
			LogEnumeration logEnum = new LogEnumeration<File>(logs);
			SequenceInputStream inStream = new SequenceInputStream(logEnum);
			if (DebugFlags.isDebugEnabled()) {
				Log.d(TAG, "Sending " + pair.second.size() + " concatenated logs: " + key + " (" + logs.getTotalSize() + " bytes)");
			}
			boolean result = uploader.upload(inStream, logs.getTotalSize(), key);
			if (result) {
				// Files from a failed upload stay for the next attempt.
				deleteFiles(pair.second);
			}
		}
		// Lets the owner report finishing if stop() ran while this thread was busy.
		owner.finishIfStopped();
	}

	/**
	 * Uploads a dump of the analytics database to the log stream and removes the uploaded entries.
	 *
	 * @param finisher The callback invoked when the upload has finished, or an error occurred.
	 */
	public static void uploadAnalyticsDump(final Context context, final AnalyticsDatabase db,
										   @Nullable final Callback<Void> finisher) {
		// Any Throwable, including one thrown by onSuccess, is passed to onFailure. A null db
		// returns without calling the finisher at all.
		try {
			if (db == null) return;

			DumpResult result = db.loadAnalyticsJson(context, 500);
			Preconditions.checkNotNull(result, "Analytics Database dump");
			if (result.isEmpty()) {
				if (finisher != null) {
					finisher.onSuccess(null);
				}
				return; // nothing to upload
			}
			KinesisSender.send(context, "log-central-main-stream", String.valueOf(System.currentTimeMillis()),
					result.getEntries(), "us-east-1",
					"YOUR_AWS_ACCESS_KEY_ID",
					"YOUR_AWS_SECRET_ACCESS_KEY");

			// Entries are deleted only after send returns. If sending throws, they stay stored and
			// a later call loads them again.
			db.deleteAnalytics(result.getIds());
			db.trimAnalytics();

			if (finisher != null) {
				finisher.onSuccess(null);
			}
		} catch (Throwable e) {
			if (finisher != null) {
				finisher.onFailure(new WrappedException(e));
			}
		}
	}

	/**
	 * Uploads a dump of the collected error messages to the log stream and removes the uploaded entries.
	 *
	 * @param finisher The callback invoked when the upload has finished, or an error occurred.
	 */
	public static void uploadErrorDump(final Context context, final ErrorLogComposer db,
									   @Nullable final Callback<Void> finisher) {
		try {
			if (db == null) return;

			DumpResult result = db.loadErrors(context, 500);
			Preconditions.checkNotNull(result, "Errors database dump");
			if (result.isEmpty()) {
				if (finisher != null) {
					finisher.onSuccess(null);
				}
				return; // nothing to upload
			}
			KinesisSender.send(context, "log-central-main-stream", String.valueOf(System.currentTimeMillis()),
					result.getEntries(), "us-east-1",
					"YOUR_AWS_ACCESS_KEY_ID",
					"YOUR_AWS_SECRET_ACCESS_KEY");

			db.deleteErrors(result.getIds());
			db.trimErrors();

			if (finisher != null) {
				finisher.onSuccess(null);
			}
		} catch (Throwable e) {
			if (finisher != null) {
				finisher.onFailure(new WrappedException(e));
			}
		}
	}

	// Sends the error dump as syslog lines over UDP
	public static void sendSyslogDump(final Context context, final SyslogLineComposer db,
									   @Nullable final Callback<Void> finisher) {

		// Unlike the two methods above, a null db returns before the try, and the finisher is
		// never called.
		if (db == null) return;
		DatagramSocket ds = null;
		try {
			ds = new DatagramSocket();
			InetSocketAddress addr = RequestFactory.syslogAddress("logs.papertrailapp.com", 52579);

			DumpResult result = db.loadErrors(context);
			Preconditions.checkNotNull(result, "Errors database dump");
			if (result.isEmpty()) {
				if (finisher != null) {
					finisher.onSuccess(null);
				}
				return; // nothing to upload
			}

			// Each stored line is its own datagram, encoded with the platform default charset. A
			// failed send leaves every entry stored, including ones already sent.
			for(String s : (List<String>) result.getEntries()){
				byte[] buf = s.getBytes();
				DatagramPacket packet = new DatagramPacket(buf, buf.length, addr);
				ds.send(packet);
			}

			db.deleteErrors(result.getIds());
			db.trimErrors();

			if (finisher != null) {
				finisher.onSuccess(null);
			}
		} catch (Throwable e) {
			if (finisher != null) {
				finisher.onFailure(new WrappedException(e));
			}
		} finally {
			// The socket is opened before the empty check, so it is closed here on every path,
			// including the early return.
			if(ds != null){
				ds.close();
			}
		}
	}
}
