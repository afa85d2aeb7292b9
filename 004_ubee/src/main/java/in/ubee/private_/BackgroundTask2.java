package in.ubee.private_;

import android.util.Log;

/**
 * A background task whose failure goes to {@link #onError(Throwable)}; it knows when it has finished.
 */
public abstract class BackgroundTask2 extends BackgroundTask {

	/** At 2 or more, task failures are also written to the log. */
	public static int logLevel;
	public static int reportLevel;

	private String tag = LogTags.tagFor(BackgroundTask2.class);
	private volatile boolean finished;

	public final void start(String tag) {
		this.tag = tag;
		start();
	}

	@Override
	public final void doWork() {
		try {
			if (!isCancelled()) {
				work();
			}
		} catch (Throwable t) {
			if (logLevel >= 2 || reportLevel >= 2) {
				Log.w(tag, "Task failed", t);
			}
			onError(t);
		} finally {
			finished = true;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	protected abstract void work() throws Throwable;

	protected void onError(Throwable e) {
	}
}
