/*
 * Callback that a scan loop uses to deliver each location record or error and to obtain the
 * Context it scans with.
 */
package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.models.LocationRecord;

public interface LocationListener {

    public void notifyLocation(LocationRecord locationRecord);

    public abstract void onError(Throwable throwable);

    public Context getContext();

}
