/*
 * Builds the intents that carry location results out of the SDK and commands into LocationService.
 * The send methods broadcast fixes, failure reports and service start or stop events, while the
 * start and register methods send commands that LocationService dispatches by intent action on its
 * worker thread. Location results use an action built from the app's package name, so receivers
 * must filter on getLocationAction rather than on a fixed string.
 */
package in.ubee.api.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationReport;
import in.ubee.private_.AppCredentials;
import in.ubee.private_.LocationType;

public final class LocationBroadcasts {
  public static final String LOCATION_MESSAGE_TAG =
      "location_service.message_tag";
  public static final String ACTION_NEW_LOCATION = "new_location_action";
  public static final String ACTION_LOCATION_EXTRAS =
      "in.ubee.service.location.extras_location_goals";
  public static final String ACTION_REQUEST_LOCATION =
      "in.ubee.service.request_location";
  public static final String ACTION_REGISTER_MODE =
      "in.ubee.service.location.register";
  public static final String ACTION_EXTRAS =
      "in.ubee.service.update.extras";
  public static final String EXTRA_REGISTER_TRACKING_MODE =
      "in.ubee.service.location.register_type";
  public static final String ACTION_WIFI_NOT_AVAILABLE =
      "in.ubee.message.wifi_unavailable";

  public static final String ACTION_STOP_SERVICE =
      "in.ubee.service.stop";
  public static final String EXTRA_ADVERTISEMENT_TAG =
      "service.advertisement.request_message_tag";

  /**
   * Reports a failed lookup: the report gets two failed metadata entries, one for the service
   * source and one time-stamped for the location source, and it is sent with an empty LocationFix
   * so receivers still get both extras.
   */
  public static void sendEmptyLocation(Context context) {
    LocationReport report = new LocationReport();
    LocationMetadata metadata =
        new LocationMetadata(LocationMetadata.LocationSourceType.UBEE_SERVICE);
    metadata.setSuccess(false);
    report.addMetadata(metadata);
    metadata = new LocationMetadata(LocationMetadata.LocationSourceType.UBEE_LOCATION);
    metadata.setTimestamp(System.currentTimeMillis());
    metadata.setSuccess(false);
    report.addMetadata(metadata);

    sendLocationBroadcast(context, new LocationFix(), report);
  }

  public static void sendLocationBroadcast(Context context, LocationFix fix,
                                           LocationReport locationReport) {
    Intent intent = new Intent(getLocationAction(context));
    // Limits delivery to receivers in the calling app's own package.
    intent.setPackage(context.getPackageName());

    if (fix != null) {
      intent.putExtra(LOCATION_MESSAGE_TAG, fix);
    }
    if (locationReport != null) {
      // The report travels under its own key, separate from LOCATION_MESSAGE_TAG; either extra is
      // left out when its argument is null.
      intent.putExtra("location_service.error_message_tag", locationReport);
    }

    context.sendBroadcast(intent);
  }

  public static void sendServiceStarted(Context context) {
    Intent intent = new Intent();
    intent.setAction("in.ubee.service.started");
    context.sendBroadcast(intent);
  }

  public static void sendServiceStopped(Context context) {
    Intent intent = new Intent();
    intent.setAction("in.ubee.service.stopped");
    context.sendBroadcast(intent);
  }

  public static void startAuthenticatedService(Context context, AppCredentials credentials) {
    Intent serviceIntent = new Intent(context, LocationService.class);
    // LocationService treats this action as the session start: it requires the credentials extra,
    // stores the session, starts the shutdown timeout and broadcasts the started event.
    serviceIntent.setAction(LocationBroadcasts.ACTION_WIFI_NOT_AVAILABLE);
    serviceIntent.putExtra("in.ubee.service.authentication_token", credentials);
    context.startService(serviceIntent);
  }

  public static void requestLocation(Context context, boolean fromPublisher) {
    Intent serviceIntent = new Intent(context,
        LocationService.class);
    serviceIntent.setAction(LocationBroadcasts.ACTION_REQUEST_LOCATION);
    // LocationService reads this flag as its immediate-scan switch, passing true to the scanner
    // request instead of the scheduler's decision.
    serviceIntent.putExtra(LocationBroadcasts.EXTRA_ADVERTISEMENT_TAG, fromPublisher);
    context.startService(serviceIntent);
  }

  public static void registerLocation(Context context, LocationType locationType, Bundle extras) {
    Intent serviceIntent = new Intent(context,
        LocationService.class);
    serviceIntent.setAction(LocationBroadcasts.ACTION_REGISTER_MODE);
    if (locationType != null) {
      serviceIntent.putExtra(LocationBroadcasts.EXTRA_REGISTER_TRACKING_MODE,
          locationType);
    }
    if (extras != null) {
      // Extras are merged into the command, which is how the ACTION_LOCATION_EXTRAS JSON of known
      // locations reaches the service.
      serviceIntent.putExtras(extras);
    }

    context.startService(serviceIntent);
  }

  public static void startPowerSaving(Context context) {
    // With no extras, LocationService pauses scanning and starts its shutdown timeout for this
    // mode.
    registerLocation(context, LocationType.POWER_SAVING, null);
  }

  /**
   * For package com.example.app this yields com.example.app.action.new_location_action.
   */
  public static String getLocationAction(Context context) {
    return context.getPackageName() +
        ".action." +
        LocationBroadcasts.ACTION_NEW_LOCATION;
  }
}
