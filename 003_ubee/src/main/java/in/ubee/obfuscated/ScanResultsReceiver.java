/*
 * On each broadcast, flags the listener and then calls notifyAll on it, waking a thread waiting on
 * that listener object; the flag is set first, so a woken waiter sees it.
 */
package in.ubee.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanResultsReceiver extends BroadcastReceiver
{
  private final ScanResultsListener listener;
  
  public ScanResultsReceiver(ScanResultsListener paramListener)
  {
    this.listener = paramListener;
  }
  
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    this.listener.onScanResultsAvailable();
    synchronized (this.listener)
    {
      this.listener.notifyAll();
    }
  }
}
