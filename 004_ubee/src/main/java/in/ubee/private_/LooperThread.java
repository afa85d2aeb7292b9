package in.ubee.private_;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A thread with its own looper; an exception thrown by a posted task goes to the given handler.
 */
public class LooperThread extends HandlerThread {

	private Handler handler;

	public LooperThread(String name, Thread.UncaughtExceptionHandler exceptionHandler) {
		super(name);
		setUncaughtExceptionHandler(exceptionHandler);
	}

	public synchronized void ensureStarted() {
		if (getState() == State.NEW) {
			start();
		}
	}

	public synchronized Handler getHandler() {
		if (handler == null) {
			ensureStarted();
			handler = new Handler(getLooper());
		}
		return handler;
	}

	public void post(Runnable runnable) {
		getHandler().post(runnable);
	}

	public void postAtFront(Runnable runnable) {
		getHandler().postAtFrontOfQueue(runnable);
	}

	public void postDelayed(Runnable runnable, long delay, TimeUnit unit) {
		getHandler().postDelayed(runnable, unit.toMillis(delay));
	}

	/** Runs the task on this thread and waits until it has run. */
	public void postAndWait(final Runnable runnable) {
		if (Looper.myLooper() == getHandler().getLooper()) {
			runnable.run();
			return;
		}
		final CountDownLatch latch = new CountDownLatch(1);
		post(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					latch.countDown();
				}
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
