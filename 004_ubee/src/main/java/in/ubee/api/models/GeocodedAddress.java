package in.ubee.api.models;

import android.location.Address;

import in.ubee.models.util.ModelBase;

/**
 * The address of a place, as a reverse geocode gives it.
 */
public class GeocodedAddress extends ModelBase {

    private static final long serialVersionUID = 1L;

    @JsonField(name = "country")
    private String country;

    @JsonField(name = "state")
    private String state;

    @JsonField(name = "city")
    private String city;

    @JsonField(name = "street")
    private String street;

    public GeocodedAddress() {
    }

    public GeocodedAddress(Address address) {
        this(address.getCountryName() != null ? address.getCountryName() : address.getCountryCode(),
            address.getAdminArea(),
            address.getLocality() != null ? address.getLocality() : address.getSubAdminArea(),
            address.getThoroughfare());
    }

    public GeocodedAddress(String country, String state, String city, String street) {
        this.country = country;
        this.state = state;
        this.city = city;
        this.street = street;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }
}
