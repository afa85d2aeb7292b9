/*
 * Base for location listeners that keep one value and tie their LocationReceiver registration to
 * it: a non-null value registers the listener, and null or stop() unregisters it. Subclasses
 * supply the accuracy used to start updates and to filter results.
 */
package in.ubee.api.location;

import android.content.Context;

import in.ubee.api.models.AppCredentials;
import in.ubee.models.IndoorPosition;
import in.ubee.obfuscated.LocationReceiver;
import in.ubee.obfuscated.LocationType;

public abstract class BaseLocationListener<T> implements LocationCallback
{
	private T value;

	public abstract LocationType getAccuracy();

	public void startLocationUpdates(final Context context, final AppCredentials token)
	{
		LocationReceiver.start(context.getApplicationContext(), token, getAccuracy());
	}

	public void startLocationUpdates(final Context context, final AppCredentials token, LocationType locationType)
	{
		LocationReceiver.start(context.getApplicationContext(), token, locationType);
	}

	public void setValue(final T value)
	{
		// Compares by reference, so setting the same object again adds nothing twice; assumes
		// LocationReceiver.peekInstance() is non-null.
		if(this.value != value)
		{
			this.value = value;

			if(value == null)
			{
				LocationReceiver.peekInstance().removeListener(this);
			}
			else
			{
				LocationReceiver.peekInstance().addListener(this);
			}
		}
	}

	public void stop()
	{
		if(value != null)
		{
			this.value = null;

			LocationReceiver.peekInstance().removeListener(this);
		}
	}

	protected boolean shouldNotify(final IndoorPosition locationResult, final LocationError error)
	{
		// Results without a location hint, including null results that carry only an error, are
		// always passed on. With a hint, FINE notifies only when precision is missing, and COARSE
		// only when precision and retail id are both missing; any other type returns false.
		if(locationResult != null && locationResult.hasLocationHint())
		{
			final LocationType locationType = getAccuracy();

			switch(locationType)
			{
				case FINE:
				{
					if(!locationResult.hasPrecision())
					{
						return true;
					}

					break;
				}
				case COARSE:
				{
					if(!locationResult.hasPrecision() && !locationResult.hasRetailId())
					{
						return true;
					}

					break;
				}
			}

			return false;
		}

		return true;
	}

	protected T getValue()
	{
		return this.value;
	}
}
