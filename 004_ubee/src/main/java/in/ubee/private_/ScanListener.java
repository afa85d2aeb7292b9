/*
 * Gates scans through canScan, receives each built request and report, and is told of shutdown and
 * crashes.
 */
package in.ubee.private_;

import in.ubee.api.models.LocationReport;
import in.ubee.api.models.LocationRequest;

public interface ScanListener
    extends Thread.UncaughtExceptionHandler
{
    boolean canScan();

    void onScanResult(LocationRequest profile, LocationReport report);

    void onFinished();
}
