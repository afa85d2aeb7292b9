/*
 * Builds the JSON body of an ad request from an ad type, an optional AdRequest, a timeout with its
 * unit and an optional cp_id. buildJson first writes device and SDK fields (hour, user agent,
 * version, package name, device profile, type). It then adds optional fields only when their
 * condition holds, and finally targeting data from the AdRequest. A JSONException at any step is
 * rethrown as InvalidMappingException. Subclasses call buildJson and then append their own keys.
 */
package in.ubee.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import in.ubee.api.SdkState;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.LocationFix;
import in.ubee.api.profile.DeviceProfile;
import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;
import in.ubee.models.exceptions.InvalidMappingException;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParam {
  private LocationFix extraParams;
  private AdRequest adRequest;
  private final AdType adType;
  private int timeout;
  private TimeUnit timeUnit;
  private String cpId;

  /**
   * Defaults the unit to seconds and leaves cp_id null, so no cp_id key is written.
   */
  public AdRequestParam(AdType adType, @Nullable AdRequest adRequest, int timeout) {
    this(adType, adRequest, timeout, TimeUnit.SECONDS, null);
  }

  public AdRequestParam(@NonNull AdType adType, @Nullable AdRequest adRequest, int timeout, TimeUnit timeUnit, @Nullable String cpId) {
    this.adType = adType;
    this.timeout = timeout;
    this.timeUnit = timeUnit;
    // A null AdRequest becomes an empty one, so the adRequest check in buildJson passes for every
    // constructed instance.
    this.adRequest = adRequest != null ? adRequest : new AdRequest();
    this.cpId = cpId;
  }

  public JSONObject buildJson(Context context) throws InvalidMappingException {
    try {
      JSONObject json = new JSONObject();

      json.put("hour", TimeUtils.currentHour());
      json.put("ua", UserAgentUtils.getUserAgent(context));

      json.put("sdk_version", "1.10.3");
      json.put("sdk_code", 11003);

      json.put("app_package_name", context.getPackageName());

      DeviceProfile.writeTo(context, json);

      // The sent value comes from getFunctionalAdType with the context, not directly from adType.
      json.put("type", adType.getFunctionalAdType(context).getValue());

      if (AdVisitTracker.isEnabled(context)) {
        json.put("visit_tracker", true);
      }

      if (cpId != null) {
        json.put("cp_id", cpId);
      }

      // Unit width and height are sent only for full-screen and notification types.
      if (adType.isFullScreen() || adType.isNotification()) {
        ScreenSize screenSize = NetworkUtils2.getAdUnitSize(context);
        json.put("unit_width", screenSize.getWidth());
        json.put("unit_height", screenSize.getHeight());
      }

      if (SdkState.isDevelopment(context)) {
        json.put("dev", true);
      }

      if (extraParams != null) {
        this.extraParams.writeTo(json);
      }

      // A negative activity type is left out, while zero and above are sent.
      int activityType = UserActivityDetector.getActivityType(context);
      if (activityType >= 0) {
        json.put("activity_type", activityType);
      }

      if (adRequest != null) {

        // Becomes true when categories, keywords or query are written, and the locale is sent only
        // in that case.
        boolean flat = false;

        if (adRequest.getRequestAgent() != null) {
          json.put("req_agent", adRequest.getRequestAgent());
        }

        UserProfile userProfile = adRequest.getUserProfile();
        // A valid profile on the request wins. Otherwise the saved profile is used if valid, and
        // if neither is valid no profile fields are written.
        if (userProfile == null || !userProfile.isValid()) {
          userProfile = UserProfile.getSavedProfile(context);
          if (userProfile != null && userProfile.isValid()) {
            userProfile.parseToJSON(json);
          }
        } else {
          userProfile.parseToJSON(json);
        }

        // Categories are sent by id. A null or empty collection adds nothing.
        if (!Preconditions.isEmpty(adRequest.getCategories())) {
          JSONArray array = new JSONArray();
          for (Category cat : adRequest.getCategories()) {
            array.put(cat.getId());
          }
          json.put("categories", array);

          flat = true;
        }

        if (!Preconditions.isEmpty(adRequest.getKeywords())) {
          JSONArray array = new JSONArray();
          for (String keyword : adRequest.getKeywords()) {
            array.put(keyword);
          }
          json.put("keywords", array);
          flat = true;
        }

        if (!Preconditions.isNullOrEmpty(adRequest.getQuery())) {
          json.put("query", adRequest.getQuery());
          flat = true;
        }

        // Example: keywords ["pizza"] with a locale gives both keywords and locale. A locale with
        // no categories, keywords or query is dropped.
        if (flat && adRequest.getLocale() != null) {
          json.put("locale", LocaleUtils.format(adRequest.getLocale()));
        }
      }
      return json;
    } catch (JSONException e) {
      throw new InvalidMappingException("AdRequestParam json parser has failed", e);
    }
  }

  public void setExtraParams(LocationFix extraParams) {
    this.extraParams = extraParams;
  }

  /**
   * Returns the raw count. Its unit comes from getTimeUnit, which is seconds unless the
   * five-argument constructor set another.
   */
  public long getTimeout() {
    return timeout;
  }

  public AdType getAdType() {
    return adType;
  }

  @Nullable
  public String getRequestAgent() {
    return adRequest != null ? adRequest.getRequestAgent() : null;
  }

  public TimeUnit getTimeUnit() {
    return timeUnit;
  }

}
