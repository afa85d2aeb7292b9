package in.ubee.models;

/**
 * This enumerator defines the density a specific portrait banner/image has. There are two simple
 * classifications: low density and high density
 */
public enum BannerType {

    BANNER_PORTRAIT_LOW_DENSITY("banner_p_mdpi"),
    BANNER_PORTRAIT_HIGH_DENSITY("banner_p_xhdpi"),
    NOTIFICATION_XXHDPI("notification_xxhdpi");

    private String value;

    private BannerType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
