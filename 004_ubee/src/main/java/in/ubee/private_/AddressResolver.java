/*
 * Reverse-geocodes a coordinate into one Android Address by asking the platform Geocoder for up to
 * 10 candidates in English and merging them. The first candidate becomes the result. Later
 * candidates only fill its country code, admin area, sub-admin area, locality and sub-locality
 * where those are still null. The loop stops as soon as ApiValidator.allNotEmpty accepts all five
 * fields, so a first candidate that already passes that check is returned without looking further.
 */
package in.ubee.private_;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class AddressResolver {

    private static final String TAG = LogTags.tagFor(AddressResolver.class);

    private AddressResolver() {
    }

    @Nullable
    public static Address reverseGeocode(Context ctx, double latitude, double longitude) {
        // Stays null, and is returned as null, when the context is null.
        Address geocoded = null;
        if (ctx != null) {
            List<Address> addresses = null;

            try {
                Geocoder geocoder = new Geocoder(ctx.getApplicationContext(), Locale.ENGLISH);
                // A NullPointerException or IOException from the framework leaves addresses null,
                // which makes the method return null instead of throwing.
                addresses = geocoder.getFromLocation(latitude, longitude, 10);
            }
            catch (NullPointerException e) {
                // protected framework call failure -- skipping geocodes
            }
            catch (IOException e) {
                // geocoder backends probably went down
            }
            if (addresses == null) {
                return null;
            }
            else {
                for (Address address : addresses) {
                    if (geocoded == null) {
                        // The first object in the Geocoder's list is itself the one returned, and
                        // the fills below change it in place.
                        geocoded = address;
                    }
                    else {
                        if (geocoded.getCountryCode() == null) {
                            geocoded.setCountryCode(address.getCountryCode());
                        }
                        if (geocoded.getAdminArea() == null) {
                            geocoded.setAdminArea(address.getAdminArea());
                        }
                        if (geocoded.getSubAdminArea() == null) {
                            geocoded.setSubAdminArea(address.getSubAdminArea());
                        }
                        if (geocoded.getLocality() == null) {
                            geocoded.setLocality(address.getLocality());
                        }
                        if (geocoded.getSubLocality() == null) {
                            geocoded.setSubLocality(address.getSubLocality());
                        }
                    }

                    if (geocoded != null && ApiValidator.allNotEmpty(geocoded.getCountryCode
                        (), geocoded.getAdminArea(), geocoded.getSubAdminArea(), geocoded
                        .getLocality(), geocoded.getSubLocality())) {
                        return geocoded;
                    }

                }
            }
            // Reached when the list is empty, giving null, or when no merge passed the check; the
            // partly filled first candidate is then returned.
            return geocoded;
        }
        return geocoded;
    }

}
