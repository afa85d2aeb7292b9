package in.ubee.private_;

import java.util.concurrent.CountDownLatch;

/**
 * Holds the outcome of an asynchronous call for a thread that waits on it.
 */
public class ResultFuture<T> implements Callback<T> {

	private final CountDownLatch done = new CountDownLatch(1);
	private T result;
	private ApiError error;

	public void setResult(T result) {
		this.result = result;
		done.countDown();
	}

	public void setError(ApiError error) {
		this.error = error;
		done.countDown();
	}

	@Override
	public void onSuccess(T result) {
		setResult(result);
	}

	@Override
	public void onFailure(ApiError error) {
		setError(error);
	}

	public boolean hasError() {
		return error != null;
	}

	public ApiError getError() {
		return error;
	}

	/** Waits for the outcome; throws the error if there was one. */
	public T get() throws ApiError {
		try {
			done.await();
		} catch (InterruptedException e) {
			throw new WrappedException(e);
		}
		if (error != null) {
			throw error;
		}
		return result;
	}
}
