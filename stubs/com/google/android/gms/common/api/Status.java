/*
 * Stand-in for Google Play services' Status (not the real library): the code of a finished call,
 * 0 for success.
 */
package com.google.android.gms.common.api;

public final class Status {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}
}
