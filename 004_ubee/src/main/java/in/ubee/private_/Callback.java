package in.ubee.private_;

/**
 * Result of an asynchronous request or task: exactly one of the two methods is called.
 */
public interface Callback<T> {

	void onSuccess(T result);

	void onFailure(ApiError error);
}
