/*
 * Turns indoor position results into Location objects for one OnMapsLocationListener held by the
 * base class. onLocationResult drops a fix equal to the last one published. When the base
 * shouldNotify check accepts the result and error, it reports the error; otherwise it reports the
 * fix. In one-shot mode it stops after the first result.
 */
package in.ubee.api.maps;

import in.ubee.api.location.BaseLocationListener;
import in.ubee.api.location.LocationError;
import in.ubee.api.models.Location;
import in.ubee.models.IndoorPosition;
import in.ubee.obfuscated.LocationType;

/**
 * Provides a location object that extracts the information from an {@link IndoorPosition}.
 *
 */
public final class MapsLocationProvider extends BaseLocationListener<OnMapsLocationListener> {
	
	private IndoorPosition lastFix;
	private boolean oneShot;
	
	@Override
	public void setValue(OnMapsLocationListener value) {
		this.addListener(value, false);
	}

	/**
	 * One flag serves the single stored listener, so the latest call decides whether stop runs
	 * after a result.
	 */
	public void addListener(OnMapsLocationListener value, boolean oneShot) {
		
		this.oneShot = oneShot;
		super.setValue(value);
	}

	@Override
	public void onLocationResult(IndoorPosition result, LocationError error) {

		// A null result always passes this check.
		if (result == null || !result.equals(lastFix)) {
			if (shouldNotify(result, error)) {
				// Clearing the last fix lets the next fix through even if it equals the one before
				// the error.
				lastFix = null;
				publishError(error);
			} else {
				lastFix = result;
				publishFix(result);
			}
		}
		
		// Runs even when a repeated fix was dropped above.
		if (oneShot) {
			stop();
		}
	}
	
	private void publishFix(IndoorPosition position) {

		OnMapsLocationListener listener = this.getValue();
		// The position's z becomes the floor and its precision becomes the match.
		Location location =  new Location(position.getX(), position.getY(), position.getZ(), position.getPrecision(),
				position.getRetailId());
		if (listener != null) {
			this.getValue().onLocationChanged(location);
		}
	}
	
	private void publishError(LocationError error) {
	
		OnMapsLocationListener listener = this.getValue();
		if (listener != null) {
			this.getValue().onError(error);
		}
	}

	@Override
	public LocationType getAccuracy() {
		return LocationType.FINE;
	}
	
}
