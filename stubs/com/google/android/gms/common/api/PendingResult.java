/*
 * Stand-in for Google Play services' PendingResult (not the real library): the stand-in's calls are
 * done when they return, so the callback gets the result at once.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
