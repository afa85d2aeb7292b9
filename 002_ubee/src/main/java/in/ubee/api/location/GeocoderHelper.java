/*
 * Turns a latitude/longitude pair into one Android Address by asking the platform Geocoder for up
 * to ten English results and merging them. reverseGeocode keeps the first result, then copies
 * country code, admin area, sub-admin area, locality and sub-locality from later results into
 * fields that are still null. It stops once ApiValidator.allNotEmpty accepts all five fields. It
 * returns null when the context is null, the lookup throws, or no results come back.
 */
package in.ubee.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.private_.LogTags;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.ApiError;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class GeocoderHelper {
    private static final String TAG = LogTags.tagFor(GeocoderHelper.class);

    private GeocoderHelper() {
    }

    @Nullable
    public static Address reverseGeocode(Context context, double latitude, double longitude) {
        Address address = null;
        if (context != null) {
            List<Address> addressList = null;

            try {
                // Both caught failures only log, and only when debug logging is on; addressList
                // then stays null and the method returns null.
                addressList = new Geocoder(context.getApplicationContext(), Locale.ENGLISH).getFromLocation(latitude, longitude, 10);
            } catch (NullPointerException e) {
                if (SdkConfig.debugLogging) {
                    Log.w(TAG, "GoogleGeocodeHelper has failed mysteriously with NullPointerException in the request processing.");
                }
            } catch (IOException e) {
                if (SdkConfig.debugLogging) {
                    Log.w(TAG, "GoogleGeocodeHelper has failed. Error: " + ApiError.getFormattedMessage(e));
                }
            }

            if (addressList != null) {
                for (Address tempAddress : addressList) {
                    if (address == null) {
                        // The first result is the object that gets returned, so the merge below
                        // changes it in place.
                        address = tempAddress;
                    } else {
                        // We will just fill in any null fields in the original address using the extra data
                        if (address.getCountryCode() == null) {
                            address.setCountryCode(tempAddress.getCountryCode());
                        }
                        if (address.getAdminArea() == null) {
                            address.setAdminArea(tempAddress.getAdminArea());
                        }
                        if (address.getSubAdminArea() == null) {
                            address.setSubAdminArea(tempAddress.getSubAdminArea());
                        }
                        if (address.getLocality() == null) {
                            address.setLocality(tempAddress.getLocality());
                        }
                        if (address.getSubLocality() == null) {
                            address.setSubLocality(tempAddress.getSubLocality());
                        }
                    }

                    // This check also runs right after the first result is taken, so a complete
                    // first address ends the loop without reading the rest. A field that is empty
                    // but not null is never replaced by the merge above.
                    if (address != null && ApiValidator.allNotEmpty(address.getCountryCode(), address.getAdminArea(),
                            address.getSubAdminArea(), address.getLocality(), address.getSubLocality())) {
                        break;
                    }
                }
            }
        }

        return address;
    }
}
