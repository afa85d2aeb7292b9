/*
 * Coordinates one tracking session for LocationService: it starts a scan controller, a locate
 * manager and a tracking engine, and decides when the service may stop. Scan results arrive in
 * onScanResult and are handed, with any pending request flag, to the locate manager; its fixes
 * come back through onLocation and go to the engine, and deliverLocation records and broadcasts a
 * fix. Mode, movement count, last check time and the timeout task are shared state read by canScan
 * and by the stop logic. start must run before requestScan or setLocationMode, since the scanner
 * is created there.
 */
package in.ubee.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import in.ubee.api.SdkState.Product;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationReport;
import in.ubee.api.models.LocationRequest;
import in.ubee.private_.CancellableTask;
import in.ubee.private_.ConfigManager;
import in.ubee.private_.NetworkUtils;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LocateManager;
import in.ubee.private_.LocationCallback;
import in.ubee.private_.LocationType;
import in.ubee.private_.LocationUpdateListener;
import in.ubee.private_.LogTags;
import in.ubee.private_.LooperThread;
import in.ubee.private_.MovementEvent;
import in.ubee.private_.ScanController;
import in.ubee.private_.ScanListener;
import in.ubee.private_.ScanScheduler;
import in.ubee.private_.SdkLog;
import in.ubee.private_.TimeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LocationTracker implements LocationUpdateListener, LocationCallback,
    ScanListener {

  private static final String logTag = LogTags.tagFor(LocationTracker.class);

  private final LooperThread messageHandler;
  /**
   * Guards pendingRequest between requestScan and onScanResult.
   */
  private final Object lock;

  private LocationType locationMode;
  private in.ubee.private_.LocationTracker locationEngine;
  private ScanController scanner;
  private LocateManager gpsSource;
  private List<Location> knownLocations;
  private LocationService service;
  private BroadcastReceiver connectivityReceiver;

  /**
   * The previously delivered fix, used to tell whether smart tracking stayed on the same map.
   */
  private LocationFix lastLocation;
  /**
   * SystemClock.elapsedRealtime of the last time canScan allowed a scan; zero until the first one.
   */
  private long lastCheckTime;
  /**
   * Counts movement events since the last scan that had results.
   */
  private int movementCount;
  private boolean pendingRequest;
  private boolean connected;
  private CancellableTask timeout;
  /**
   * Smart-tracking scan interval in milliseconds, derived from the last fix; zero means the
   * scheduler interval is used.
   */
  private long smartTrackingWait;

  public LocationTracker(LocationService service, LooperThread messageHandler) {
    this.service = service;
    this.messageHandler = messageHandler;
    lock = new ReentrantLock();
    // Trackers begin in power-saving mode until a register command sets another.
    locationMode = LocationType.POWER_SAVING;
  }

  public void start(LocationService locationService) {

    // Records the current connectivity so the receiver below only reacts to a change from
    // disconnected to connected.
    connected = NetworkUtils.isConnected(locationService);
    service = locationService;
    if (locationEngine == null) {
      locationEngine = new in.ubee.private_.LocationTracker(locationService, this);
    }
    // The locate manager is replaced only when absent or idle, and the scanner only when absent or
    // not started, so a repeated start leaves running work alone.
    if (gpsSource == null || !gpsSource.isBusy()) {
      gpsSource = new LocateManager(locationService);
      gpsSource.setListener(this);
    }

    if (scanner == null || !scanner.isStarted()) {
      scanner = new ScanController(locationService);
      scanner.start(this);
    }

    // Registered once per session and delivered on the looper thread; it is unregistered when
    // onFinished finds nothing busy.
    if (connectivityReceiver == null) {
      connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          try {
            boolean isConnected = NetworkUtils.isConnected(context);
            if (!connected && isConnected) {
              // Regaining the network asks for a scan without forcing it.
              requestScan(false);
            }
            connected = isConnected;
          } catch (Throwable t) {
            uncaughtException(Thread.currentThread(), t);
          }
        }
      };
      service.registerReceiver(connectivityReceiver,
          new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null,
          messageHandler.getHandler());
    }
  }

  @Override
  public void onScanResult(LocationRequest request, LocationReport locationReport) {
    ScanScheduler.onGpsFix(request, locationReport);
    if (request.hasScanResults()) {
      // Scan results reset the movement count that gates canScan.
      movementCount = 0;
    }
    // A timeout that has run out stops the session instead of locating.
    if (isTimeoutActive()) {
      stop();
    } else {
      synchronized (lock) {
        // The pending flag is read and cleared under the lock, so a requestScan is consumed by the
        // next locate call.
        gpsSource.locate(request, locationReport, locationMode, pendingRequest);
        pendingRequest = false;
      }
      locationEngine.onRadioUpdate(request);
    }
  }

  @Override
  public void onLocation(LocationFix fix, LocationRequest request,
                         LocationReport locationReport) {

    LocationMetadata metadata =
        new LocationMetadata(LocationMetadata.LocationSourceType.UBEE_SERVICE);
    // Marks the service step successful in the report before the fix is logged and passed on.
    metadata.setSuccess(true);
    locationReport.addMetadata(metadata);
    if (fix.hasLocation()) {
      SdkLog.info("Location Received: [Indoor:" + fix.isIndoor() + "] " +
          "[Outdoor:" + fix.isOutdoor() + "] " +
          "[Known retail:" + fix.isKnownRetail() + "]");
    } else {
      SdkLog.info("No location available");
    }
    ScanScheduler.onLocationResult(fix, locationReport);
    locationEngine.startTracking(fix, locationReport);
  }

  public void deliverLocation(LocationFix fix, LocationReport locationReport) {
    processLocation(fix, locationReport);
  }

  private void processLocation(LocationFix fix, LocationReport locationReport) {
    // The fix is recorded before broadcasting, so the smart-tracking wait reflects it.
    updateLastLocation(fix);
    broadcastLocation(fix, locationReport);
  }

  @Override
  public void onPositionUpdate(MovementEvent event) {
    movementCount++;
  }

  private void broadcastLocation(LocationFix fix, LocationReport report) {
    LocationBroadcasts.sendLocationBroadcast(service, fix, report);
  }

  private void updateLastLocation(LocationFix fix) {
    // Only smart tracking computes a wait; other modes just record the fix.
    if (locationMode == LocationType.SMART_TRACKING) {
      long wait = 0;
      // Outdoor fixes, a changed map, no previous fix or no known places leave the wait at 0, so
      // the scheduler interval is used.
      if (fix.isIndoor() && lastLocation != null && knownLocations != null
          && !knownLocations.isEmpty()
          && fix.getMapId().equals(lastLocation.getMapId())) {
        double distance = distanceToNearestKnown(fix.getIndoorLocation());
        // Walking time to the nearest known place: a distance of 42 at walking speed 1.4 gives 42
        // / 1.4 * 1000 = 30000 ms, and with a 10000 ms scheduler interval smartTrackingWait
        // becomes 30000.
        wait = (long) (distance / locationEngine.getMapState().getWalkingSpeed() * 1000);
      }
      long scanWait = ScanScheduler.getScanIntervalMs(service, locationMode);
      smartTrackingWait = Math.max(scanWait, wait);

    }
    lastLocation = fix;
  }

  private double distanceToNearestKnown(Location location) {
    // Starts at Double.MAX_VALUE, which is what an empty list returns; the caller only calls this
    // with a non-empty list.
    double nearest = Double.MAX_VALUE;
    for (Location knownLocation : knownLocations) {
      double distance = location.distanceTo(knownLocation);
      if (distance < nearest) {
        nearest = distance;
      }
    }

    return nearest;
  }

  @Override
  public boolean canScan() {
    // Smart tracking uses its derived wait when positive; all other cases use the scheduler
    // interval for the mode.
    long scanWait = locationMode == LocationType.SMART_TRACKING && smartTrackingWait > 0
        ? smartTrackingWait : ScanScheduler.getScanIntervalMs(service, locationMode);
    // Fine mode scans as soon as the interval has elapsed.
    if (locationMode == LocationType.FINE && TimeUtils.isIntervalElapsed(lastCheckTime, scanWait)) {
      lastCheckTime = SystemClock.elapsedRealtime();
      return true;
    }

    // Other modes also need five movement events or a full minute since the last allowed scan:
    // with a 10000 ms interval, 20 s elapsed and three movements the answer is false until two
    // more movements arrive or 60 s pass.
    if (TimeUtils.isIntervalElapsed(lastCheckTime, scanWait) &&
        (movementCount >= 5 || TimeUtils.isIntervalElapsed(lastCheckTime, 60 * 1000))) {
      lastCheckTime = SystemClock.elapsedRealtime();
      return true;
    }
    return false;
  }

  /**
   * The places that smart tracking estimates its wait from (the nearest one).
   */
  public void setKnownLocations(List<Location> knownLocations) {
    this.knownLocations = knownLocations;
  }

  public void requestScan(boolean wifiRequired) {
    synchronized (lock) {
      pendingRequest = true;
    }
    // The scan is forced when the caller requires it or when ScanScheduler says the service should
    // scan.
    scanner.requestScan(wifiRequired || ScanScheduler.shouldScan(this.service));
  }

  /**
   * A null mode schedules scans like any non-power-saving mode.
   */
  public void setLocationMode(LocationType locationMode) {
    this.locationMode = locationMode;
    if (locationEngine != null) {
      locationEngine.setPowerMode(locationMode);
    }
    if (this.locationMode != LocationType.POWER_SAVING) {
      scanner.scheduleScan();
    } else {
      scanner.pauseScan();
    }
  }

  public void stop() {
    // Stopping cancels the timeout, shuts down whatever is running and destroys the engine, then
    // onFinished decides whether the service ends.
    if (timeout != null) {
      cancelTimeout();
    }
    if (scanner != null && scanner.isStarted()) {
      scanner.stop();
    }
    if (gpsSource != null && gpsSource.isBusy()) {
      gpsSource.stop();
    }
    if (locationEngine != null) {
      locationEngine.destroy();
    }
    onFinished();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable t) {
    ErrorReporter.report(logTag, t, Product.LOCATION);
    stop();
  }

  @Override
  public void onFinished() {
    boolean isBusy = false;
    if (scanner != null && scanner.isStarted()) {
      isBusy = true;
    }

    if (gpsSource != null && gpsSource.isBusy()) {
      isBusy = true;
    }
    if (locationEngine != null && locationEngine.isActive()) {
      isBusy = true;
    }
    // Only when the scanner, locate manager and engine are all idle does the session end: the
    // receiver is unregistered, scheduler state is reset, an empty location is broadcast and the
    // service stops itself.
    if (!isBusy) {
      if (connectivityReceiver != null) {
        // A failed unregister is ignored so shutdown still proceeds.
        try {
          service.unregisterReceiver(connectivityReceiver);
          connectivityReceiver = null;
        } catch (Exception e) {
        }
      }
      ScanScheduler.reset();
      LocationBroadcasts.sendEmptyLocation(service);
      service.stopSelf();
    }
  }

  public synchronized void ensureTimeout() {
    // Restarts the countdown when one is already pending or the mode is power saving; otherwise no
    // timeout is scheduled.
    if (timeout != null || locationMode == LocationType.POWER_SAVING) {
      startTimeout();
    }
  }

  public synchronized void cancelTimeout() {
    if (timeout != null) {
      timeout.cancel();
      timeout = null;
    }
  }

  public synchronized void startTimeout() {
    // A previous countdown is cancelled so only one timeout task is pending.
    if (timeout != null) {
      timeout.cancel();
    }
    // Stops tracking once the configured timeout runs out
    timeout = new CancellableTask() {
      @Override
      public void execute() {
        LocationTracker.this.stop();
        synchronized (LocationTracker.this) {
          // Clears the field only if no newer timeout replaced this task in the meantime.
          if (LocationTracker.this.timeout == this) {
            LocationTracker.this.timeout = null;
          }
        }
      }
    };

    // The delay comes from the ad settings config, read at scheduling time.
    messageHandler.postDelayed(timeout,
        ConfigManager.getAdSettingsConfig(service).getServiceTimeoutMs(),
        TimeUnit.MILLISECONDS);
  }

  public boolean isTimeoutActive() {
    // True once a timeout task exists and its elapsed time has reached the configured timeout,
    // meaning the countdown has run out but the task field is still set.
    return timeout != null && timeout.getElapsedMs() >=
        ConfigManager.getAdSettingsConfig(service).getServiceTimeoutMs();
  }
}
