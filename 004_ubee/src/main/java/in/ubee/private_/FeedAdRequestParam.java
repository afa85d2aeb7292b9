/*
 * Extends the common ad request JSON with the feed_token and limit fields. It fixes the timeout
 * unit to seconds and leaves cp_id unset.
 */
package in.ubee.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdRequestParam extends AdRequestParam {
  private Integer limit;
  private String feedToken;

  public FeedAdRequestParam(AdType adType, @Nullable AdRequest adRequest, int timeout,
                            String feedToken, Integer limit) {
    super(adType, adRequest, timeout, TimeUnit.SECONDS, null);

    this.limit = limit;
    this.feedToken = feedToken;
  }

  @Override
  public JSONObject buildJson(Context context) throws InvalidMappingException {
    // Base fields are built first. A mapping failure there throws before any feed key is added.
    JSONObject json = super.buildJson(context);

    try {
      // A null token or a null limit writes no key, so either can be sent without the other.
      if (feedToken != null) {
        json.put("feed_token", feedToken);
      }

      if (limit != null) {
        json.put("limit", limit);
      }
    } catch (JSONException e) {
      throw new InvalidMappingException("AdRequestParam json parser has failed", e);
    }
    return json;
  }
}
