package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.models.LocationReport;

public interface ScanListener {
	/**
	 * Callback called after android scan/gatherdata stage ends.
	 */
	public void onScanResult(LocationReport data);

	/**
	 * Listener needs to provide a valid context for proper wifi scanning, etc.
	 */
	public Context getContext();

	/**
	 * Called with errors thrown while scanning.
	 */
	public void onScanError(Throwable tr);
}
