/*
 * Performs a blocking Wi-Fi scan. scan registers a ScanResultsReceiver for the scan-results
 * broadcast, starts a scan and waits on this object for up to the timeout, 10000 ms by default.
 * The receiver calls onScanResultsAvailable and then notifyAll on this object, which ends the wait
 * early, and results are read only if that flag was set. Failures are reported as
 * WifiUnavailableException. The receiver is registered without a Handler, so its broadcasts arrive
 * on the main thread, and a scan started from the main thread cannot be woken before the timeout.
 */
package in.ubee.obfuscated;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import in.ubee.resources.exception.WifiUnavailableException;

import java.util.List;

public final class WifiScanner
  implements ScanResultsListener
{
  private final IntentFilter scanResultsFilter;
  private final ScanResultsReceiver receiver;
  private WifiManager wifiManager;
  /**
   * Set by the receiver's callback and cleared once the results are read.
   */
  private boolean scanResultsAvailable;
  
  public WifiScanner()
  {
    this.receiver = new ScanResultsReceiver(this);
    this.scanResultsFilter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
  }
  
  public final List<ScanResult> scan(Context paramContext)
    throws WifiUnavailableException
  {
    return scan(paramContext, 10000L);
  }
  
  public final List<ScanResult> scan(Context paramContext, long paramLong)
    throws WifiUnavailableException
  {
    List<ScanResult> results = null;
    try
    {
      if (this.wifiManager == null) {
        // The manager is looked up on the first call and reused afterwards.
        this.wifiManager = ((WifiManager)paramContext.getSystemService("wifi"));
      }
      try
      {
        if (!this.wifiManager.isWifiEnabled()) {
          throw new WifiUnavailableException("Wifi is not activated");
        }
        registerScanReceiver(paramContext);
        results = waitForScanResults(paramLong);
        unregisterScanReceiver(paramContext);
      }
      catch (IllegalArgumentException localIllegalArgumentException)
      {
        throw new WifiUnavailableException("Wifi is not activated");
      }
      // A Wi-Fi switch-off during the wait is reported even if results arrived.
      if (!this.wifiManager.isWifiEnabled()) {
        throw new WifiUnavailableException("Wifi is not activated");
      }
      if ((this.wifiManager.isWifiEnabled()) && (results == null)) {
        throw new WifiUnavailableException("The wifi scan has failed for taking longer than " + paramLong
            + " miliseconds");
      }
    }
    catch (Exception localException)
    {
      // Unavailable wifi and failures caused by another exception are reported to the caller
      if (localException instanceof WifiUnavailableException) {
        throw (WifiUnavailableException) localException;
      }
      // Other exceptions are wrapped only when they carry a cause; one without a cause is dropped,
      // and whatever results holds at that point, possibly null, is returned.
      if (localException.getCause() instanceof Exception) {
        throw new WifiUnavailableException("The wifi scan has failed for " + localException.getClass().getSimpleName()
            + " and cause: " + localException.getCause());
      }
    }
    return results;
  }
  
  private void registerScanReceiver(Context paramContext)
  {
    paramContext.registerReceiver(this.receiver, this.scanResultsFilter);
  }
  
  private void unregisterScanReceiver(Context paramContext)
  {
    if ((this.receiver != null) && (paramContext != null))
    {
      try
      {
        paramContext.unregisterReceiver(this.receiver);
      }
      catch (IllegalArgumentException localIllegalArgumentException) {}
    }
  }
  
  private List<ScanResult> waitForScanResults(long paramLong)
  {
    List<ScanResult> results = null;
    if (this.wifiManager.startScan())
    {
      // Woken by the receiver once results arrive, or after the timeout
      synchronized (this)
      {
        try
        {
          // A timeout of 0 waits until notified, with no time limit; an interrupt also ends the
          // wait, and the flag then decides the result.
          wait(paramLong);
        }
        catch (InterruptedException localInterruptedException) {}
      }
      // A broadcast that arrives before the wait begins still sets the flag, so its results are
      // returned once the wait times out.
      if (this.scanResultsAvailable)
      {
        this.scanResultsAvailable = false;
        return this.wifiManager.getScanResults();
      }
    }
    return results;
  }
  
  @Override
  public final void onScanResultsAvailable()
  {
    this.scanResultsAvailable = true;
  }
}
