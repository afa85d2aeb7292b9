/*
 * Banner placements, each with the fixed integer that getValue returns.
 */
package in.ubee.api.ads;

public enum AdViewType {

    BANNER_TOP(0), BANNER_BOTTOM(1);

    private int value;

    AdViewType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
