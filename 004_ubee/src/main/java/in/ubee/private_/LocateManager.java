package in.ubee.private_;

import android.content.Context;

import in.ubee.api.Services;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationReport;
import in.ubee.api.models.LocationRequest;

/**
 * Manages single location requests on a worker thread. Queries the location service when the request
 * needs it and the credentials are valid.
 */
public class LocateManager implements LocationCallback, Thread.UncaughtExceptionHandler
{	
    private static final String TAG = LogTags.tagFor(LocateManager.class);
    private final LooperThread handler;
    private final Context context;
    private LocationCallback listener;
    private LocationFix lastLocation;
    private LocationRequest lastFix;

    private LocationReport lastRequest;
    
    private boolean busy;

    /**
     * Creates an activity for requesting a location on a separate thread
     * @param context The context to use for obtaining location information
     */
    public LocateManager(Context context) {
    	this.context = context;
    	handler = new LooperThread("LocateManager", this);
    }

    /**
     * Sets a listener for a location task.
     * @param callback A callback used to handle completion of a locate task.
     */
    public void setListener(final LocationCallback callback) {
    	// The looper is started on each call, so setListener is also what restarts the worker
    	// after stop; busy and listener are set on the worker thread.
    	handler.ensureStarted();
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			busy = true;
    			listener = callback;
    		}
    	});
    }

    /**
     * Stops a single location request that is in progress 
     */
    public void stop() {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			// release quits the looper, so later posts need setListener first.
    			release();
    		}
    	});
    	
    }

    private void release() {
    	handler.quit();
		busy = false;
		
		if(listener != null) {
			// onFinished is called before the listener is cleared.
			listener.onFinished();
		}
    	
		listener = null;
    }


    /**
     * Sends a request for a single location update.
     * @param request Describes the information to be used to request the location information
     */
    public void locate(final LocationRequest request, 
    				   final LocationReport report,
    				   final LocationType mode,
		    		   final boolean force) {
    	
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			// A request identical to the last delivered one never counts as due, even after
    			// the wait.
    			boolean update = ScanScheduler.isWaitExpired(context, mode, getLastTimestamp()) && !isSameAsLast(request);	
    			
    			// Limit scanning based on locate mode
        		if (update || force || ScanScheduler.hasLocationChanged(request, report, lastFix, lastRequest)) {
        	         
        			// Only fetch the location if the provided credentials are valid
				    if (request.requiresServer() && ApiValidator.isValidCredentials(Services.getSession(context))) {
				    	// This manager is the callback, so results pass through onLocation and
				    	// update the throttling state.
				    	new LocationTask(context, request, report, LocateManager.this).fetchLocation();
				    } else {
				    	// No need to use the cloud. Just create a "success" here and report the result.
				    	LocationFix noResult = new LocationFix();
				    	
				    	LocationMetadata locationMd = new LocationMetadata(LocationMetadata.LocationSourceType.UBEE_LOCATION);
				    	locationMd.setTimestamp(System.currentTimeMillis());
				    	locationMd.setSuccess(true);
				    	// The authorized flag reflects the credentials even when no server call
				    	// was made.
				    	locationMd.setAuthorized(ApiValidator.isValidCredentials(Services.getSession(context)));
				    	LocationMetadata networkMd = new LocationMetadata(LocationMetadata.LocationSourceType.NETWORK);
				    	networkMd.setTimestamp(System.currentTimeMillis());
				    	networkMd.setSuccess(true);
				    	
				    	report.addMetadata(locationMd);
				    	report.addMetadata(networkMd);
				    	
				    	// Report an empty fix so that the callback is invoked
				    	onLocation(noResult, request, report);
				    }
    		    }
    		}
    	});
    } 
    
    @Override
	public void onLocation(LocationFix fix, LocationRequest request, LocationReport report) {
    	
        // Results that arrive with no listener are dropped and do not update the last-request
        // state.
        if (listener != null) {
        	lastLocation = fix;
        	lastRequest = report;
        	lastFix = request;
        	listener.onLocation(fix, request, report);
        }
        
    }

    @Override
	public void onFinished() {
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
        if (listener != null)
        {
        	listener.uncaughtException(thread, e);
		}

        // Runs after the listener has been told, then stops the worker.
        release();
	}	
	
    private boolean isSameAsLast(LocationRequest last) {
		return last != null && last.equals(lastFix);
	}

	private long getLastTimestamp() {
		if (lastLocation != null) {
			// The later of update time and timestamp sets the wait.
			return Math.max(lastLocation.getUpdateTime(), lastLocation.getTimestamp());
		}

		return 0;
	}	


	public boolean isBusy() {
		return busy;
	}
}
