package in.ubee.private_;

import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationUpdate;

public interface ScanListener extends Thread.UncaughtExceptionHandler {

    /**
     * Indicate when the scan manager is ready to initiate the scan.
     */
    boolean isReady();

    /**
     * Notify this listener that data is ready to be send.
     */
    void onDataReady(LocationData ld, LocationUpdate lu);

    /**
     * Notify this listener that the service has stopped.
     * <p/>
     * This can happen if something went wrong or the
     * <code>stop()</code> method was explicitly called.
     */
    void onStopped();
}
