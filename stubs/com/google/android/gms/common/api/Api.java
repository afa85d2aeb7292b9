/*
 * Stand-in for Google Play services' Api (not the real library): names the API a GoogleApiClient adds.
 */
package com.google.android.gms.common.api;

public final class Api {
}
