package in.ubee.private_;

import android.os.SystemClock;

/**
 * Measures the time since it was created.
 */
public class LoadTimer {

	private final long start = SystemClock.elapsedRealtime();

	public long getElapsedTime() {
		return SystemClock.elapsedRealtime() - start;
	}
}
