package in.ubee.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs tasks in the order they are given, and posts to the main thread.
 */
public final class ThreadUtils {

	private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Ubee Background");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static Handler mainHandler;

	private ThreadUtils() {
	}

	public static void runInBackground(Runnable runnable) {
		BACKGROUND.execute(runnable);
	}

	public static void runOnUiThread(Runnable runnable) {
		mainHandler().post(runnable);
	}

	/** Runs the task on the main thread after the delay. */
	public static void schedule(Runnable runnable, long delay, TimeUnit unit) {
		mainHandler().postDelayed(runnable, unit.toMillis(delay));
	}

	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
