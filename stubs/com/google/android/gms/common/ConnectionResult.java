/*
 * Stand-in for Google Play services' ConnectionResult (not the real library): the stand-in's
 * connections never fail, so none is ever made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	private ConnectionResult() {
	}
}
