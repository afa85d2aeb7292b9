package in.ubee.private_;

import android.content.Context;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationReport;
import in.ubee.api.models.LocationRequest;

/**
 * Aggregates and manages sensor updates. Combines input from motion sensors, radio and wifi scans and uses a
 * particle filter with map data to estimate position.
 */
public class LocationTracker 
	implements  LocationUpdateListener, Thread.UncaughtExceptionHandler
{

    private static final String TAG = LogTags.tagFor(LocationTracker.class);
        
    private final CrowdSourcer radio;
    
    /**
     * Retrieves sensor scans
     */
    private final SensorMonitor sensors;

    /**
     * Retrieves Wifi scans
     */
    private final TrackingScanner wifiScanner;
    
    /**
     * Drives the particle filter that is updated for location estimates
     */
    private final LocationUpdater filter;
       
    /**
     * The last position fix
     */
    private LocationFix lastLocation;
             
    /**
     * The Map information
     */
    private MapState mapState;

    private final in.ubee.api.location.LocationTracker listener;
    
    /**
     * The report of the last fix
     */
    private LocationReport lastReport;
            
    /**
     * True if the tracker is running. 
     */
    private volatile boolean active; 
    
    /**
     * True once destroy is called. 
     */
    private boolean stopped;
    
    /**
     * Creates a new location tracker
     * @param app The context in which location tracking occurs
     * @param listener The location listener for reporting events to another destination
     */
    public LocationTracker(final Context app, in.ubee.api.location.LocationTracker listener) {        
        this.listener = listener;
        // Built in dependency order: the updater needs mapState, and the wifi scanner needs the
        // sensor monitor.
        mapState = new MapState(app);
        filter = new LocationUpdater(app, mapState, this);
        sensors = new SensorMonitor(this, app);
        wifiScanner = new TrackingScanner(app, sensors, this);
        radio = new CrowdSourcer(app, this);
        active = false;
        stopped = false;
    }
    
    /**
     * Handles a new position fix, starting the tracker if it is not active yet
     * @param fix The position fix
     * @param report The report belonging to the fix
     * @return False if the tracker was destroyed, otherwise true
     */
    public boolean startTracking(LocationFix fix, LocationReport report) {
        // Once destroy has run, every fix is refused and the tracker is never restarted.
        if(stopped) return false;
        
        // update map info
        mapState.onLocation(fix);
        // Stored before the filter starts, because reportLocation and reportLastLocation send
        // these later from other threads.
        lastReport = report;
        lastLocation = fix;
        
        // initialize the filter if not
        if(!isActive()) startFilter(fix);
       
        // update filter for new points
        if(fix.isIndoor()) {
            updateFilter(fix);
        }
        // otherwise,just report the current node
        else if(!isFiltering()) {
            // Outdoor fixes are forwarded raw only while the filter is not locating; otherwise the
            // updater thread keeps publishing filtered positions.
            reportRaw(fix);            
        }
        
        // The radio sees every accepted fix, indoor or outdoor, together with whether the map
        // level is loaded.
        radio.onLocationResult(fix, mapState.isLevelLoaded());
                
        return true;
    }
    
    /**
     * Updates the filter using the given location.
     * @param fix The location fix
     * @return True if position tracking occurs otherwise false
     */
    public boolean updateFilter(LocationFix fix) {
        // The return value is the tracker's active flag, not whether the filter accepted the fix.
        filter.onFix(fix, mapState);
        return active;
    }

    public void onRadioUpdate(LocationRequest request) {
        radio.onLocationData(request);
    }
    
    /**
     * Initializes the position tracker
     */
    private void startFilter(final LocationFix fix) {
        // Set first; only checkIdle clears it, once sensors, updater and radio have all stopped.
        active = true;
        sensors.start(fix);
        sensors.addListener(this);
        filter.start();
        wifiScanner.start();
        radio.start();
    }
    
    /**
     * Reports the location to the owner
     * @param fix The location fix to report
     * @param map The map state used for the fix
     */
    public void reportLocation (LocationFix fix, MapState map) {
        fix.setLevelReady(map.isLevelReady());            
        if(isFiltering()) {
            // Device heading turned into the map frame and wrapped into [-PI, PI], e.g. heading
            // 3.5 and rotation 0.2 give 3.3 - 2*PI, about -2.98.
            fix.setBearing((float)Math.IEEEremainder(sensors.getHeading() - map.getRotation(), 2 * Math.PI));
            
            LocationMetadata locationMetadata = new LocationMetadata(LocationMetadata.LocationSourceType.DEAD_RECKONING);
            locationMetadata.setSuccess(true);
            // Adds to the shared lastReport, so each filtered delivery appends another
            // dead-reckoning entry to the same report.
            lastReport.addMetadata(locationMetadata);            
        }
        if (listener != null) {
            listener.deliverLocation(fix, lastReport);
        }
    }

    /**
     * Reports the location to the owner based on the primary devices last location, no filtering
     */
    public void reportRaw(LocationFix fix) {
        fix.setLevelReady(mapState.isLevelReady());
        if (listener != null) {
            listener.deliverLocation(fix, lastReport);
        }
    }

    public boolean isFiltering() {
        return filter.isLocating();
    }

    public boolean isActive() {
        return active;
    }
    
    /**
     * Update filter w/ motion data 
     * @param mv The motion event to use to infer position of the device
     */
    @Override
    public void onPositionUpdate(MovementEvent mv) {        
        filter.onMotion(mv);
        if (listener != null) {
            listener.onPositionUpdate(mv);
        }
        radio.onSample(mv);
    }

    public MapState getMapState() {
        return mapState;
    }

	public void setPowerMode(LocationType mode) {
		filter.setPowerMode(mode);		
	}
	
    /**
     * Stops location tracking
     */
    public void stop() {
        wifiScanner.stop();
        sensors.removeListener(this);
        sensors.stop();
        radio.stop();
        filter.stop();
                
        // active is reset by checkIdle
        checkIdle();
    }

    public void destroy() {
        stop();
        // Set after stop(), so from here on startTracking returns false.
        stopped = true;
    }

    /**
     * Checks whether sensors, updater or radio are still running. If none is, the tracker
     * becomes inactive and the listener is told that tracking has finished.
     */
    public void checkIdle() {
    	// The updater thread calls this itself when its loop ends, so whichever component is seen
    	// stopping last triggers onFinished.
    	boolean isProcessing = false;
        
    	isProcessing |= sensors.isRunning();
    	isProcessing |= filter.isStarted();
    	isProcessing |= radio.isRunning();
        if (! isProcessing) {
        	active = false;        			
        	if (listener != null) {
        		listener.onFinished();
        	}
        }
    }

    public void reportLastLocation() {
        // lastLocation stays null until startTracking has run once.
        reportRaw(lastLocation);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        listener.uncaughtException(thread, e);
    }
}
