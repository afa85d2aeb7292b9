/*
 * Runs location tracking as a started, unbound Android service. Every start command is posted to a
 * private looper thread and handled there one at a time, dispatching on the intent action to a
 * LocationTracker that owns scanning, locating and the shutdown timeout. Any exception while
 * handling a command goes to uncaughtException, which broadcasts an empty location, reports the
 * error and stops the tracker.
 */
package in.ubee.api.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

import in.ubee.api.SdkState.Product;
import in.ubee.api.Services;
import in.ubee.api.models.Location;
import in.ubee.private_.AppCredentials;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LocationType;
import in.ubee.private_.LogTags;
import in.ubee.private_.LooperThread;
import in.ubee.private_.Preconditions;

@SuppressLint("Registered")
public final class LocationService extends Service
    implements Thread.UncaughtExceptionHandler {

  private static final String TAG = LogTags.tagFor(LocationService.class);
  private LooperThread mMessageHandler;
  private LocationTracker mServiceManager;

  @Override
  public void onCreate() {
    super.onCreate();
    // The looper thread is given this service, which implements Thread.UncaughtExceptionHandler.
    mMessageHandler = new LooperThread("LocationService", this);
    mMessageHandler.start();

    // The tracker shares the looper thread, so its timeouts and connectivity callbacks run on the
    // same thread as the commands.
    mServiceManager = new LocationTracker(this, mMessageHandler);
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    mMessageHandler.post(new Runnable() {
      @Override
      public void run() {
        // A null intent is skipped; the runnable is still posted but does nothing.
        if (intent != null) {
          try {
            onHandleIntent(intent);
          } catch (Exception ex) {
            uncaughtException(Thread.currentThread(), ex);
          }
        }
      }
    });
    // Not sticky: if the system kills the process it does not recreate the service with a null
    // intent.
    return START_NOT_STICKY;
  }

  private void onHandleIntent(Intent intent)
      throws Exception {

    // When the location product may not start, callers get an empty location and the tracker is
    // stopped, which ends the service once nothing is busy.
    if (Product.LOCATION.canStart()) {
      String action = intent.getAction();
      if (action != null) {
        switch (action) {
          case LocationBroadcasts.ACTION_WIFI_NOT_AVAILABLE:
            AppCredentials session =
                (AppCredentials) intent.getSerializableExtra("in.ubee.service.authentication_token");
            // A missing credentials extra throws here and is caught in onStartCommand.
            Preconditions.checkNotNull(session, "Location Authentication Token");
            Services.setSession(this, session);
            mServiceManager.startTimeout();
            LocationBroadcasts.sendServiceStarted(this);
            break;
          case LocationBroadcasts.ACTION_STOP_SERVICE:
            mServiceManager.stop();
            break;
          case LocationBroadcasts.ACTION_REQUEST_LOCATION:
            mServiceManager.start(this);
            // Defaults to false when the extra is absent; true forces the scan request.
            boolean isImmediate = intent.getBooleanExtra(LocationBroadcasts.EXTRA_ADVERTISEMENT_TAG, false);
            mServiceManager.ensureTimeout();
            mServiceManager.requestScan(isImmediate);
            break;
          case LocationBroadcasts.ACTION_REGISTER_MODE:
            mServiceManager.start(this);
            // A missing mode extra gives null, which the tracker treats like any non-power-saving
            // mode, and it also cancels the timeout below.
            LocationType mode = (LocationType) intent.getSerializableExtra(
                LocationBroadcasts.EXTRA_REGISTER_TRACKING_MODE);

            mServiceManager.setLocationMode(mode);
            // The smart-tracking goals come with the registering listener's extras.
            if (intent.hasExtra(LocationBroadcasts.ACTION_LOCATION_EXTRAS)) {
              mServiceManager.setKnownLocations(Location.parseListFromJSON(
                  new JSONObject(intent.getStringExtra(LocationBroadcasts.ACTION_LOCATION_EXTRAS))));
            }
            if (mode != LocationType.POWER_SAVING) {
              mServiceManager.cancelTimeout();
            } else {
              mServiceManager.startTimeout();
            }
            break;
          case LocationBroadcasts.ACTION_EXTRAS:
          case LocationBroadcasts.ACTION_LOCATION_EXTRAS:
          default:
            // Noop
            break;
        }
      } else {
        // A command without an action only restarts the shutdown countdown.
        mServiceManager.startTimeout();
      }
    } else {
      LocationBroadcasts.sendEmptyLocation(this);
      mServiceManager.stop();
    }
  }

  @Override
  public void onDestroy() {
    if (mMessageHandler != null) {
      mMessageHandler.quit();
    }
    // Uses the application context since the service itself is being torn down.
    LocationBroadcasts.sendServiceStopped(getApplicationContext());
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is refused; the service is driven only through start commands.
    return null;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    LocationBroadcasts.sendEmptyLocation(this);
    ErrorReporter.report(TAG, ex, Product.LOCATION);
    mServiceManager.stop();
  }
}
