package in.ubee.private_;

/**
 * A task that does nothing when it runs after {@link #cancel()}.
 */
public abstract class CancellableTask implements Runnable {

	private volatile boolean cancelled;
	private final long createdAt = android.os.SystemClock.elapsedRealtime();

	@Override
	public final void run() {
		if (!cancelled) {
			execute();
		}
	}

	public abstract void execute();

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** The time since the task was made. */
	public long getElapsedMs() {
		return android.os.SystemClock.elapsedRealtime() - createdAt;
	}
}
