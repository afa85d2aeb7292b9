package in.ubee.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Races an operation against a timeout on the main thread: whichever of {@link #complete()} and the
 * timeout comes first wins, the other is ignored.
 */
public class TimeoutHandler {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pending;
	private boolean done;

	public synchronized void schedule(final Runnable onTimeout, long timeout, TimeUnit unit) {
		cancelPending();
		done = false;
		pending = new Runnable() {
			@Override
			public void run() {
				synchronized (TimeoutHandler.this) {
					if (done) {
						return;
					}
					done = true;
				}
				onTimeout.run();
			}
		};
		handler.postDelayed(pending, unit.toMillis(timeout));
	}

	/** @return true if the operation completed before the timeout */
	public synchronized boolean complete() {
		if (done) {
			return false;
		}
		done = true;
		cancelPending();
		return true;
	}

	public synchronized boolean isDone() {
		return done;
	}

	public synchronized void cancel() {
		done = true;
		cancelPending();
	}

	private void cancelPending() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}
}
