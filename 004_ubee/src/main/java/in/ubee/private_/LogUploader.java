package in.ubee.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.communication.RequestFactory;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Helper class to upload log dumps to a remote server.
 */
public final class LogUploader {

	private static final String TAG = LogTags.tagFor(LogUploader.class);

	private LogUploader() {}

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
