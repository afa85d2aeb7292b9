package in.ubee.api.communication;

import java.util.concurrent.Future;

/**
 * A request in flight; {@link #cancel()} stops it and its callback is then not called.
 */
public class Request {

	private final Future<?> task;

	private Request(Future<?> task) {
		this.task = task;
	}

	public static Request get(Future<?> task) {
		return new Request(task);
	}

	public void cancel() {
		task.cancel(true);
	}

	public boolean isCancelled() {
		return task.isCancelled();
	}

	public boolean isDone() {
		return task.isDone();
	}
}
