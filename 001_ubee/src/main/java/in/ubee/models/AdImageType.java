/*
 * Three constants, each holding a fixed string that getValue returns unchanged.
 */
package in.ubee.models;

public enum AdImageType {

	BANNER_PORTRAIT_LOW_DENSITY("banner_p_mdpi"),
	BANNER_PORTRAIT_HIGH_DENSITY("banner_p_xhdpi"),
	NOTIFICATION_XXHDPI("notification_xxhdpi");

	private String value;
	
	private AdImageType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
}
