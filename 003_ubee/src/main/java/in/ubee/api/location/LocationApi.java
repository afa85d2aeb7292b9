/*
 * Process-wide entry point for the location HTTP API, created lazily on the application context.
 * configure validates the credentials and SDK version and stores them in a LocationAuthModel.
 * locate then checks that registration and posts a LocationRecord as JSON to the locate URL,
 * returning the JSON reply. It gives AppState its error handlers and a client id taken from the
 * stored app id.
 */
package in.ubee.api.location;

import android.content.Context;

import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.models.AppCredentials;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.LocationRecord;
import in.ubee.models.exceptions.RetailException;
import in.ubee.obfuscated.AppState;
import in.ubee.obfuscated.AuthorizationException;
import in.ubee.obfuscated.GraphException;
import in.ubee.obfuscated.LocationAuthModel;
import in.ubee.obfuscated.LocationException;
import in.ubee.obfuscated.Preconditions;
import in.ubee.obfuscated.ServiceUrls;
import in.ubee.obfuscated.ServiceValidator;
import in.ubee.resources.exception.ApplicationException;
import in.ubee.resources.exception.ErrorHandlerManager;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONObject;

final public class LocationApi extends AppState
{
	/**
	 * Null until getInstance runs; peekInstance exposes it without creating it, so callers such as
	 * WifiLocationManager.attach depend on getInstance having been called first.
	 */
	private static LocationApi instance;
	private LocationAuthModel store;
	private boolean disabled;

	public static LocationApi peekInstance()
	{
		return instance;
	}

	/**
	 * Get a singleton instance of this class bound to the application context of the given context.
	 *
	 * @param context Any context
	 *
	 * @return The shared {@link LocationApi}
	 */
	public static synchronized LocationApi getInstance(final Context context)
	{
		if(instance == null)
		{
			// Keeping the application context rather than the caller's stops the singleton from
			// holding on to a short-lived component such as an Activity.
			instance = new LocationApi(context.getApplicationContext());
		}

		return instance;
	}

	private LocationApi(final Context context)
	{
		super(context);

		this.store = new LocationAuthModel(context);
		// Runs once per process, since the constructor is only reached through getInstance when no
		// instance exists.
		getHttpClient().evictCache(1024L * 1024 * 1);
	}

	public void configure(final AppCredentials appCredentials) throws InvalidAndroidSDKVersion
	{
		// All three null checks run before the SDK check and before anything is stored, so a bad
		// argument leaves the previous stored configuration in place.
		Preconditions.checkNotNull(appCredentials, "Token");
		Preconditions.checkNotNull((Object) appCredentials.getAppId(), "App Id");
		Preconditions.checkNotNull((Object) appCredentials.getAppSecret(), "App Secret");

		ServiceValidator.checkSdkVersion();

		store.configure(getContext(), appCredentials.getAppId(), appCredentials.getAppSecret());
	}

	public JSONObject locate(final LocationRecord locationData)
		throws NetworkException, UbeeException
	{
		Preconditions.checkNotNull(locationData, "LocationData");
		// The registration check runs before the request body is built, so a failure there sends
		// nothing.
		ServiceValidator.checkLocationRegistration(store);

		return getHttpClient().fetchJsonForPath(ServiceUrls.getLocateUrl(), locationData.parseToJSON().toString());
	}

	@Override
	protected ErrorHandlerManager createErrorHandlerManager()
	{
		final ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();
		errorHandlerManager.addErrorHandler(LocationException.locationErrorHandler);
		errorHandlerManager.addErrorHandler(AuthorizationException.authorizationErrorHandler);
		errorHandlerManager.addErrorHandler(GraphException.graphErrorHandler);
		errorHandlerManager.addErrorHandler(ApplicationException.ERROR_HANDLER);
		errorHandlerManager.addErrorHandler(RetailException.handler);

		return errorHandlerManager;
	}

	public String getAccountId()
	{
		// Falls back to an empty string when there is no store; this value becomes the account id
		// given to WifiLocationManager's poll thread.
		return store != null ? store.getAppId() : "";
	}

	public boolean isEnabled()
	{
		return !disabled;
	}

	@Override
	public String getClientId()
	{
		return store.getAppId();
	}
}
